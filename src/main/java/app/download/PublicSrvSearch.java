/*
 * Runs a paged search for public service accounts on a background thread and reports the outcome
 * to a Handler. run first rebuilds organNos from the cached list "-1". It then builds an XML
 * request from the thread's fields and posts it to RestClient.postToSecondary under
 * "SearchPublicSrv". The reply is parsed into PublicSrvInfo objects through search and
 * parseResults. An exception from the request, the parse or the reply message ends in one catch
 * that sends what=0.
 */
package app.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.contact.MessageParser;
import app.model2.PublicSrvInfo;
import app.model2.UpdateTimeRecord;
import app.store.ListCache;
import app.store.SubscribeThemeDao2;
import util.StringUtil;

import com.raltarel.civetphone.app.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PublicSrvSearch {


    /**
     * A non-static inner class, so it has to be created through an existing PublicSrvSearch, for
     * example outer.new SearchThread(...).
     */
    public class SearchThread extends Thread {
        public String subscriber;
        public String key;
        public int pageSize;//每页数量
        public int pageNum;//第几页
        public Handler handler;
        public String organNos;//所选所有机构号

        public SearchThread(String subscriber, String key, int pageSize, int pageNum, String organNos, Handler handler) {
            this.subscriber = subscriber;
            this.key = key;
            this.pageSize = pageSize;
            this.pageNum = pageNum;
            this.organNos = organNos;
            this.handler = handler;
        }

        /**
         * Parses with flag -100 and a null fromWhere, so the update-time record is never saved on
         * this path.
         */
        public final List<PublicSrvInfo> search(String xml) {
            List<PublicSrvInfo> subTheme = parseResults(xml,-100,null);
            return subTheme;
        }

        /**
         * Returns null when MessageParser yields no document or there is no publicsrvs element;
         * otherwise it returns a list, which can be empty.
         */
        public final List<PublicSrvInfo> parseResults(String result, int flag, String fromWhere) {
            List<PublicSrvInfo> listResults = new ArrayList<PublicSrvInfo>();
            boolean autoCreateShortcut = result.contains("autoCreateShortcut");
            Document doc = MessageParser.parseXmlDocument(result);
            if (doc == null) {
                return null;
            }
            doc.getDocumentElement().normalize();
            if (doc.getElementsByTagName("publicsrvs").getLength() != 0) {
                // publicsrv elements are collected from the whole document, not only from inside
                // publicsrvs. Each becomes one PublicSrvInfo, even when none of its children
                // match.
                NodeList nList = doc.getElementsByTagName("publicsrv");
                for (int temp = 0; temp < nList.getLength(); temp++) {
                    PublicSrvInfo acct = new PublicSrvInfo();
                    Node nNode = nList.item(temp);
                    NodeList nl = nNode.getChildNodes();
                    for (int i = 0; i < nl.getLength(); i++) {
                        // Child names map onto setters with unrelated names: subscribed goes to
                        // pageIndex, acceptMsg to pageSize, LastModifyTime to subscribeCode,
                        // autoCreateShortcut to subscribeTitle and organ to status. Unknown
                        // children are skipped.
                        if (nl.item(i).getNodeName().equals("civetno")) {//公众号
                            // Lower-casing with Locale.ENGLISH keeps the account id independent of
                            // the device locale.
                            acct.setUserJid(nl.item(i).getTextContent().toLowerCase(Locale.ENGLISH));
                        } else if (nl.item(i).getNodeName().equals("subscribed")) {
                            // Integer.parseInt throws NumberFormatException on non-numeric text;
                            // when called from run, this ends in the catch block and a what=0
                            // message.
                            acct.setPageIndex(Integer.parseInt(nl.item(i).getTextContent()));
                        } else if (nl.item(i).getNodeName().equals("name")) {//名字
                            acct.setSubContent(nl.item(i).getTextContent());
                        } else if (nl.item(i).getNodeName().equals("desc")) {
                            acct.setSubSummary(nl.item(i).getTextContent());//描述
                        } else if (nl.item(i).getNodeName().equals("img")) {
                            acct.setImageName(nl.item(i).getTextContent());//图片
                        } else if (nl.item(i).getNodeName().equals("acceptMsg")) {
                            acct.setPageSize(Integer.parseInt(nl.item(i).getTextContent()));
                        } else if (nl.item(i).getNodeName().equals("LastModifyTime")) {
                            acct.setSubscribeCode(nl.item(i).getTextContent());//最后修改时间
                        } else if (nl.item(i).getNodeName().equals("dialogHomeUrl")) {
                            acct.setDialogUrl(nl.item(i).getTextContent());
                        } else if (nl.item(i).getNodeName().equals("autoCreateShortcut")) {
                            acct.setSubscribeTitle(nl.item(i).getTextContent());
                        } else if(nl.item(i).getNodeName().equals("organ")){
                            acct.setStatus(nl.item(i).getTextContent());
                        }
                    }
                    listResults.add(acct);
                }

                boolean total = false;
                // The update time is stored only when fromWhere is exactly "notFromSearch" and
                // flag is -1.
                if (StringUtil.hasValue(fromWhere) && fromWhere.equals("notFromSearch")
                        && flag == -1) {
                    total = true;
                }
                if (total) {
                    NodeList updateTimeList = doc.getElementsByTagName("updateTime");

                    if (updateTimeList != null && updateTimeList.getLength() > 0) {
                        // Only the first updateTime element is used: its text becomes the record's
                        // label and flag (-1) its count, saved through SubscribeThemeDao2.
                        String updateTime = updateTimeList.item(0).getTextContent();
                        if(StringUtil.hasValue(updateTime)){
                            UpdateTimeRecord updateTimeRecord = new UpdateTimeRecord();
                            updateTimeRecord.setLabel(updateTime);
                            updateTimeRecord.setCount(flag);
                            SubscribeThemeDao2.getInstance(AppContext.getAppContext()).saveTheme(updateTimeRecord);
                        }
                    }
                }
                return listResults;
            } else {
                return null; //没有
            }
        }


        @Override
        public void run() {
            // Cached entries under key "-1" replace organNos whenever the list is non-empty, even
            // if every entry is then skipped, which leaves an empty string.
            List<app.model2.SubscribeMainBean> cacheList = ListCache.getInstance(AppContext.getAppContext()).
                    getCachedList("-1", AppContext.getAppContext());
            if(cacheList!=null&&cacheList.size()>0){
                organNos = "";
                for(int i=0;i<cacheList.size();i++){
                    // Entries with a null or empty status are skipped. For example, A with status
                    // x, B with an empty status and C with status y build "A,C,", and the trim
                    // below gives "A,C".
                    if(cacheList.get(i).getStatus()==null||cacheList.get(i).getStatus().isEmpty()){
                        continue;
                    }
                    organNos += cacheList.get(i).getUserJid();
                    organNos += ",";
                }
                // Removes the trailing comma left by the loop. When nothing was appended there is
                // no comma, and organNos stays empty.
                if(organNos.contains(",")){
                    if(organNos.lastIndexOf(",")==organNos.length()-1){
                        organNos = organNos.substring(0, organNos.lastIndexOf(","));
                    }
                }
            }

            try {
                String result = null;
                List<PublicSrvInfo> lists = null;
                StringBuffer sb = new StringBuffer();
                sb.append(" <xml>");
                sb.append("<subscriber>" + subscriber + "</subscriber>");
                // key and organNos are wrapped with StringUtil.wrapCdata, while subscriber,
                // pageSize and pageNum are inserted as they are.
                sb.append("<OrganServiceNos>" + StringUtil.wrapCdata(organNos) + "</OrganServiceNos>");
                sb.append("<key>" + StringUtil.wrapCdata(key) + "</key>");
                sb.append("<pagesize>" + pageSize + "</pagesize>");
                sb.append("<pagenum>" + pageNum + "</pagenum>");
                sb.append("</xml>");
                result = RestClient.postToSecondary("SearchPublicSrv", sb.toString());

                lists = search(result);
                Message msg = new Message();
                Bundle b = new Bundle();
                // what=1 means the post and the parse finished without throwing. arg2 is the
                // number of results and obj holds only the first PublicSrvInfo. A null or empty
                // list leaves arg2 at 0 and obj null.
                msg.what = 1;
                if (lists != null) {
                    if (lists.size() > 0) {
                        msg.arg2 = lists.size();
                        msg.obj = lists.get(0);
                    } else {
                        msg.arg2 = 0;
                    }
                }
                handler.sendMessage(msg);
            } catch (Exception e) {
                // Any exception from the request, the parse or building the message is reported as
                // what=0 with arg2=0.
                Message msg = new Message();
                Logger.log(Log.DEBUG, "trace ------------ Exception "+e.getMessage());

                msg.what = 0;
                msg.arg2 = 0;
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    /** The search thread under the name SearchTask. */
    public class SearchTask extends SearchThread {
        public SearchTask(String subscriber, String key, int pageSize, int pageNum, String organNos, Handler handler) {
            super(subscriber, key, pageSize, pageNum, organNos, handler);
        }
    }
}
