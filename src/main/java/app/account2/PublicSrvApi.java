/*
 * Client for the public-account service. Each request method builds an XML body by string
 * concatenation, posts it with RestClient.postToSecondary under an operation name, and hands the
 * reply text to one of the parse methods, which build SubscribeMainBean or PublicSrvMenu objects.
 * Network failures are caught inside each method, reported to errorListener as numeric codes, and
 * end with a null or -1 return. setListener must run before any request that can fail, because the
 * catch blocks call errorListener directly. The catalog request and parsePublicSrvs share one
 * stored value: the update time kept in SubscribeThemeDao2 under id -1, sent in the request and
 * written back from the reply.
 */
package app.account2;

import android.util.Log;
import com.raltarel.civetphone.app.AppContext;

import app.store.SubscribeThemeDao2;

import app.api.CallbackSource.ResultListener;
import app.api.DefaultResultListener;
import app.api.GroupApi;

import app.contact.MessageParser;
import app.download.RestClient;
import app.model2.CountLabel;
import app.model2.SubscribeMainBean;
import app.util.SelranoUtil;
import util.StringUtil;

import selrano.config.AppConstant;

import menu.PublicSrvMenu;

import logging.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PublicSrvApi implements GroupApi {
    /**
     * Receives the failure codes from the request methods. It stays null until setListener runs;
     * after that it is never null, because setListener replaces a null argument with a
     * DefaultResultListener.
     */
    public ResultListener errorListener;

    /**
     * 获取公共帐号列表接口
     *
     * @param subscriber 订阅者jid
     * @param sortId     分类ID，为-1时附带本地保存的更新时间
     * @param pageSize   每页显示多少条
     * @param pageNum    当前是第几页
     * @return 公共帐号列表，失败时为null
     */
    @Override
    public List<SubscribeMainBean> getPublicSrvByCatalog(String subscriber, int sortId, int pageSize, int pageNum) {
        // 发起请求
        List<SubscribeMainBean> publicSrvList = null;
        // The HttpHostConnectException catch must stay ahead of the IOException catch because it
        // is a subtype of IOException. It prints the error and reports 1002 to the listener.
        // Other IOExceptions report 1001 for ClientProtocolException, 1007 for
        // ConnectTimeoutException and 1002 otherwise.
        try {

            String response = null;
            // subscriber and the numbers are inserted as they are, without escaping. The
            // organization is read from the login config at the moment of each call.
            String requestData = " <xml><subscriber>" + subscriber + "</subscriber>"
                    + "<organization>" + SelranoUtil.getLoginConfig(AppContext.getAppContext()).getOrganization()
                    + "</organization>" + "<sortid>" + sortId + "</sortid>" + "<pagesize>" + pageSize
                    + "</pagesize>" + "<pagenum>" + pageNum + "</pagenum></xml>";
            // The flag is constant here, so parsePublicSrvs stores the reply's updateTime exactly
            // when sortId is -1.
            String fromFlag = "notFromSearch";
            // For sortId -1 the body is rebuilt with an extra updateTime element. It holds the
            // time last saved for id -1, or empty text when none is stored or the stored value is
            // blank.
            if (sortId == -1) {
                String updateTime = SubscribeThemeDao2.getInstance(AppContext.getAppContext())
                        .getThemeUpdateTime(Integer.valueOf(sortId));
                if (StringUtil.isBlank(updateTime)) {
                    updateTime = "";
                }

                requestData = " <xml><subscriber>" + subscriber + "</subscriber>"
                        + "<updateTime>" + updateTime
                        + "</updateTime><organization>" + SelranoUtil.getLoginConfig(AppContext.getAppContext()).getOrganization()
                        + "</organization>" + "<sortid>" + sortId + "</sortid>" + "<pagesize>" + pageSize
                        + "</pagesize>" + "<pagenum>" + pageNum + "</pagenum></xml>";
            }
            response = RestClient.postToSecondary("GetPublicSrvByCatalog", requestData);

            // A reply that doesn't parse, or has no publicsrvs element, also gives null, which
            // looks the same to the caller as a network failure.
            publicSrvList = parsePublicSrvs(response, sortId, fromFlag);
        } catch (HttpHostConnectException e) {
            errorListener.onError(1002, null);
            e.printStackTrace();
        } catch (IOException e) {
            if (e instanceof ClientProtocolException) {
                errorListener.onError(1001, null);
            } else if (e instanceof ConnectTimeoutException) {
                errorListener.onError(1007, null);
            } else {
                errorListener.onError(1002, null);
            }
            e.printStackTrace();
        }

        return publicSrvList;
    }

    /**
     * 设置是否接收公共帐号消息
     *
     * @param subscriber 订阅者jid
     * @param publicSrv  公众号Code
     * @param actionType 是否接收消息
     * @return 服务端返回的result，失败时为-1
     */
    @Override
    public int setAcceptMsg(String subscriber, String publicSrv, int actionType) {
        // 发起请求
        String requestData = " <xml><subscriber>" + subscriber + "</subscriber><publicsrv>" + publicSrv
                + "</publicsrv><acceptMsg>" + actionType + "</acceptMsg></xml>";
        try {
            // parseResult returns -1 both for an unparseable reply and for one without a result
            // element, so that case can't be told apart from the failure return below.
            String response = RestClient.postToSecondary("SetAcceptMsg", requestData);
            // 解析ret
            return parseResult(response);
        } catch (HttpHostConnectException e) {
            // Unlike getPublicSrvByCatalog, a refused host connection here only prints the trace.
            // The listener is not called, and the method returns -1.
            e.printStackTrace();
        } catch (IOException e) {
            if (e instanceof ClientProtocolException) {
                errorListener.onError(1001, null);
            } else if (e instanceof ConnectTimeoutException) {
                errorListener.onError(1007, null);
            } else {
                errorListener.onError(1002, null);
            }
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * 订阅/退订公共帐号接口
     *
     * @param subscriber 订阅者jid
     * @param publicSrv  公众号Code
     * @param actionType 操作类型
     * @param sourceFrom 来源，为null时使用默认来源
     * @return 订阅结果及菜单列表，失败时为null
     */
    @Override
    public List<PublicSrvMenu> subscribe(String subscriber, String publicSrv, int actionType, String sourceFrom) {
        // A null source falls back to AppConstant.normalTypeName. Only publicSrv is wrapped in
        // CDATA; the other values go in as they are.
        if (sourceFrom == null) {
            sourceFrom = AppConstant.normalTypeName;
        }
        // 发起请求
        String requestData = " <xml><subscriber>" + subscriber + "</subscriber><publicsrv>"
                + StringUtil.wrapCdata(publicSrv)
                + "</publicsrv><actiontype>" + actionType + "</actiontype><sourcefrom>" + sourceFrom
                + "</sourcefrom></xml>";
        List<PublicSrvMenu> listMenuBean = null;
        try {
            // parseMenuResult yields either one bean carrying the server's result code, or the
            // returned menus all marked isSub 1, or a single isSub 1 placeholder when no menus
            // come back.
            String response = RestClient.postToSecondary("Subscribe", requestData);
            // 解析ret
            listMenuBean = parseMenuResult(response);
        } catch (HttpHostConnectException e) {
            // A refused connection only prints the trace here, without a listener call, and null
            // is returned.
            e.printStackTrace();
        } catch (IOException e) {
            if (e instanceof ClientProtocolException) {
                errorListener.onError(1001, null);
            } else if (e instanceof ConnectTimeoutException) {
                errorListener.onError(1007, null);
            } else {
                errorListener.onError(1002, null);
            }
            e.printStackTrace();
        }

        return listMenuBean;
    }

    /**
     * 获取单个公共帐号详细信息
     *
     * @param publicSrv      公众号Code
     * @param subscriber     订阅者jid
     * @param lastModifyTime 最后修改时间
     * @return 公共帐号信息，失败时为null
     */
    @Override
    public SubscribeMainBean getPublicSrvInfo(String publicSrv, String subscriber, String lastModifyTime) {
        SubscribeMainBean publicSrvInfo = null;
        try {
            // Values are concatenated as given, so a null lastModifyTime becomes the text null
            // inside LastModifyTime.
            String requestData = "<xml><subscriber>" + subscriber
                    + "</subscriber><publicsrv>" + publicSrv
                    + "</publicsrv><LastModifyTime>" + lastModifyTime
                    + "</LastModifyTime></xml>";
            // The full request body and the reply are written to the debug log.
            Logger.log(Log.DEBUG,"tnw-publicSub==========================requestBody=="+requestData);
            String response = RestClient.postToSecondary("PublicSrvInfo", requestData);
            Logger.log(Log.DEBUG,"tnw-publicSub==============================content=="+response);
            // parsePublicSrvInfo returns null when the reply can't be parsed into a document.
            publicSrvInfo = parsePublicSrvInfo(response);
        } catch (HttpHostConnectException e) {
            // A refused connection is logged and traced but not reported to the listener.
            Logger.log(Log.DEBUG,"tnw-publicSub==========================exception==");
            e.printStackTrace();
        } catch (IOException e) {
            if (e instanceof ClientProtocolException) {
                errorListener.onError(1001, null);
            } else if (e instanceof ConnectTimeoutException) {
                errorListener.onError(1007, null);
            } else {
                errorListener.onError(1002, null);
            }

            Logger.log(Log.DEBUG,"tnw-publicSub==========================exception2==");
            e.printStackTrace();
        }

        return publicSrvInfo;
    }

    /**
     * 获取公共帐号菜单接口
     *
     * @param lastModifyTime 菜单的更新时间；服务端返回true时表示无需更新，此时返回null
     * @param publicSrv      公共帐号code
     * @param subscriber     订阅帐号jid
     * @return 菜单列表
     */
    @Override
    public List<PublicSrvMenu> listGroupInvites(String lastModifyTime, String publicSrv, String subscriber) {
        // Returns null in two cases: when the server answers exactly true, meaning the menus at
        // lastModifyTime are still current, and when the request fails. A changed reply that holds
        // no Menus element gives an empty list instead.
        Logger.log(Log.DEBUG, "dqm chat --------------- menu   time>>>> " + lastModifyTime);
        // 发起请求
        String requestData = " <xml><subscriber>" + subscriber + "</subscriber><publicsrv>" + publicSrv
                + "</publicsrv><LastModifyTime>" + lastModifyTime + "</LastModifyTime></xml>";

        List<PublicSrvMenu> listMenuBean = null;
        try {
            Logger.log(Log.DEBUG, "dqm chat -------------->>>>menu>>>- requestBody " + requestData);
            String response = RestClient.postToSecondary("GetMenu", requestData);
            Logger.log(Log.DEBUG, "dqm chat --------------- menu>>>> " + response);
            // 解析
            if (!response.equals("true")) {
                // No starting list is passed, so parseMenus creates its list only when it meets a
                // Menus element. Without one the result is null, which is replaced by an empty
                // list below.
                listMenuBean = parseMenus(response, null);
                if (listMenuBean == null) {
                    listMenuBean = new ArrayList<PublicSrvMenu>();
                }
            }
        } catch (HttpHostConnectException e) {
            errorListener.onError(1002, null);
            e.printStackTrace();
        } catch (IOException e) {
            if (e instanceof ClientProtocolException) {
                errorListener.onError(1001, null);
            } else if (e instanceof ConnectTimeoutException) {
                errorListener.onError(1007, null);
            } else {
                errorListener.onError(1002, null);
            }
            e.printStackTrace();
        }
        Logger.log(Log.DEBUG, "dqm chat -----return ---------- listMenuBean>>>> " + listMenuBean);
        return listMenuBean;
    }

    @Override
    public void setListener(ResultListener listener) {
        // A null listener is replaced by a default one, so the catch blocks always have a receiver
        // after this call.
        if (listener != null) {
            errorListener = listener;
        } else {
            errorListener = new DefaultResultListener();
        }
    }

    /**
     * 搜索公共帐号数据
     *
     * @param subscriber   订阅者jid
     * @param publicSrv    要搜索的关键字
     * @param pageSize     每页显示条数
     * @param pageNum      要查询第几页
     * @param organ_status 部门服务号
     * @return 公共帐号列表，失败时为null
     */
    @Override
    public List<SubscribeMainBean> searchGroups(String subscriber, String publicSrv, int pageSize, int pageNum, String organ_status) {
        List<SubscribeMainBean> publicSrvList = null;
        try {
            // The keyword and organ_status are wrapped in CDATA; subscriber is inserted as it is.
            String requestData = " <xml><subscriber>" + subscriber + "</subscriber><OrganServiceNos>"
                    + StringUtil.wrapCdata(organ_status) + "</OrganServiceNos><key>"
                    + StringUtil.wrapCdata(publicSrv) + "</key><pagesize>" + pageSize + "</pagesize>"
                    + "<pagenum>" + pageNum + "</pagenum></xml>";

            String response = RestClient.postToSecondary("SearchPublicSrv", requestData);

            // parsePublicSrvList passes sort id -100 and no request flag, so a search never reads
            // or writes the stored update time.
            publicSrvList = parsePublicSrvList(response);
        } catch (HttpHostConnectException e) {
            // A refused connection only prints the trace here, and null is returned.
            e.printStackTrace();
        } catch (IOException e) {
            if (e instanceof ClientProtocolException) {
                errorListener.onError(1001, null);
            } else if (e instanceof ConnectTimeoutException) {
                errorListener.onError(1007, null);
            } else {
                errorListener.onError(1002, null);
            }

            e.printStackTrace();
        }

        return publicSrvList;
    }

    /**
     * Walks the reply with a pull parser and builds a flat list of top-level menus, where a
     * parent's children hang off it as sub-menus. Parsing stops at the end of the document or at
     * the first parser error; either way the menus collected so far are returned.
     */
    public final List<PublicSrvMenu> parseMenus(String sResult, List<PublicSrvMenu> listMenuBean) {
        // bean_menu is the Menu being filled. listSubMenuBean is non-null only between a
        // SubMenuItem start tag and its end tag. fIndex holds the Index of the parent whose
        // children are being read.
        PublicSrvMenu bean_menu = null;
        List<PublicSrvMenu> listSubMenuBean = null;
        // The result starts as the caller's list, which may be null. A Menus element replaces it
        // with a new empty list.
        List<PublicSrvMenu> listResult = listMenuBean;
        String sModifyTime = null;
        float fIndex = 0f;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(sResult));

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // A LastModifyTime element is stamped onto every Menu that starts after
                        // it.
                        if ("LastModifyTime".equals(name)) {
                            sModifyTime = parser.nextText();
                            Logger.log(Log.DEBUG, "tnw parser time--->" + sModifyTime);
                        }
                        if ("Menus".equals(name)) {
                            listResult = new ArrayList<PublicSrvMenu>();
                        }

                        if ("Menu".equals(name)) {
                            bean_menu = new PublicSrvMenu();
                            bean_menu.setModifyTime(sModifyTime);
                        }
                        // Field tags are read only while a Menu is open; the same names outside a
                        // Menu are skipped.
                        if (bean_menu != null) {
                            if ("Index".equals(name)) {
                                // Float.valueOf throws NumberFormatException on blank or
                                // non-numeric Index text, and that exception is not caught in this
                                // method.
                                bean_menu.setIndex(Float.valueOf(parser.nextText()));
                            }
                            if ("MenuName".equals(name)) {
                                bean_menu.setMenuName(parser.nextText());
                            }
                            if ("MenuCode".equals(name)) {
                                bean_menu.setMenuCode(parser.nextText());
                            }
                            if ("MenuAction".equals(name)) {
                                bean_menu.setMenuAction(parser.nextText());
                            }
                            if ("MenuUrl".equals(name)) {
                                bean_menu.setMenuUrl(parser.nextText());
                            }
                            // 带子菜单的父菜单先加入列表，其后的菜单收集为子菜单
                            if ("SubMenuItem".equals(name)) {
                                // For example, if a Menu has Index 3 followed by a SubMenuItem,
                                // the parent is added right away with the fields read so far. Its
                                // Index 3.0 becomes fIndex, and a fresh child list is opened.
                                listResult.add(bean_menu);
                                fIndex = bean_menu.getIndex();
                                listSubMenuBean = new ArrayList<PublicSrvMenu>();
                                // Clearing bean_menu means that any parent fields after
                                // SubMenuItem are ignored, and the parent's own Menu end tag adds
                                // nothing a second time.
                                bean_menu = null;
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        String END_TAG = parser.getName();
                        if ("SubMenuItem".equals(END_TAG)) {
                            // The children are attached to the last entry of the result, which is
                            // the parent added when the SubMenuItem began.
                            listResult.get(listResult.size() - 1).setSubMenus(listSubMenuBean);
                            listSubMenuBean = null;
                        }
                        if ("Menu".equals(END_TAG)) {
                            // Inside a SubMenuItem, every Menu is added, even a blank one, with
                            // parentIndex set to fIndex. With parent Index 3, two child Menus both
                            // get parentIndex 3.0.
                            if (listSubMenuBean != null) {
                                bean_menu.setParentIndex(fIndex);
                                listSubMenuBean.add(bean_menu);
                            } else {
                                // A top-level Menu is kept only if at least one of name, code,
                                // action or URL is non-blank.
                                if (bean_menu != null && ((!StringUtil.isBlank(bean_menu.getMenuName())) || (!StringUtil.isBlank(bean_menu.getMenuCode()))
                                        || (!StringUtil.isBlank(bean_menu.getMenuAction())) || (!StringUtil.isBlank(bean_menu.getMenuUrl())))) {
                                    listResult.add(bean_menu);
                                }
                            }
                            bean_menu = null;
                        }
                        break;
                }
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            // Parser and read errors are only logged; the partial result is still returned.
            Logger.log(Log.DEBUG, "Arlo XmlPullParserException :: " + e.getMessage());
        } catch (IOException e) {
            Logger.log(Log.DEBUG, "Arlo IOException :: " + e.getMessage());
        }

        return listResult;
    }


    /**
     * Returns the integer in the first result element anywhere in the reply. It returns -1 when
     * the reply doesn't parse or has no result element.
     */
    public final int parseResult(String sResult) {
        int isSub = -1;

        Document doc = MessageParser.parseXmlDocument(sResult);

        if (null == doc) return -1;
        doc.getDocumentElement().normalize();

        NodeList nList = doc.getElementsByTagName("result");
        if (nList.getLength() > 0) {
            // Integer.parseInt throws NumberFormatException on empty, padded or non-numeric text.
            isSub = Integer.parseInt(nList.item(0).getTextContent());
        }
        return isSub;
    }

    //解析单个公共帐号信息
    public final SubscribeMainBean parsePublicSrvInfo(String sResult) {

        // Reply elements map to differently named fields: type to total, subscribed to pageIndex,
        // name to subContent and subscribeName, desc to subSummary, acceptMsg to pageSize,
        // selranoType to count, LastModifyTime to subscribeCode, autoCreateShortcut to
        // subscribeTitle. Only the first element of each name in the whole document is read.
        SubscribeMainBean publicBean = new SubscribeMainBean();
        // The marker is a plain substring test on the raw reply, so it also matches the word
        // inside any text content. It gates the two fields read at the end of this method.
        boolean hasAutoCreateShortcut = false;
        if (sResult.contains("autoCreateShortcut")) {
            hasAutoCreateShortcut = true;
        }

        Document doc = MessageParser.parseXmlDocument(sResult);

        // null means the reply could not be parsed into a document.
        if (null == doc) return null;
        doc.getDocumentElement().normalize();

        //类型
        NodeList nList = doc.getElementsByTagName("type");
        if (nList.getLength() > 0) {
            // Integer.parseInt throws on empty or non-numeric text. The same applies to sortid,
            // subscribed, selranoType and acceptMsg.
            publicBean.setTotal(Integer.parseInt(nList.item(0).getTextContent()));
            Logger.log(Log.DEBUG,"tnw--sub type===>"+publicBean.getTotal());
        }
        //所属分类id
        nList = doc.getElementsByTagName("sortid");
        if (nList.getLength() > 0) {
            publicBean.setSortId(Integer.parseInt(nList.item(0).getTextContent()));
            Logger.log(Log.DEBUG,"tnw--sub Sort_id===>"+publicBean.getSortId());
        }
        //公众号jid
        nList = doc.getElementsByTagName("civetno");
        if (nList.getLength() > 0) {
            // The jid is lowercased with Locale.ENGLISH, so the result doesn't depend on the
            // device locale.
            publicBean.setUserJid(nList.item(0).getTextContent().toLowerCase(Locale.ENGLISH));
            Logger.log(Log.DEBUG,"tnw--sub UserJID===>"+publicBean.getUserJid());
        }
        //是否已订阅该公共帐号
        nList = doc.getElementsByTagName("subscribed");
        if (nList.getLength() > 0) {
            publicBean.setPageIndex(Integer.parseInt(nList.item(0).getTextContent()));
            Logger.log(Log.DEBUG,"tnw--sub Is_sub===>"+publicBean.getPageIndex());
        }
        //公众号名称
        nList = doc.getElementsByTagName("name");
        if (nList.getLength() > 0) {
            publicBean.setSubContent(nList.item(0).getTextContent());
            // The name text is copied into both subContent and subscribeName.
            publicBean.setSubscribeName(publicBean.getSubContent());
            Logger.log(Log.DEBUG,"tnw--sub Sub_content===>"+publicBean.getSubContent());
        }
        //公众号描述
        nList = doc.getElementsByTagName("desc");
        if (nList.getLength() > 0) {
            publicBean.setSubSummary(nList.item(0).getTextContent());
            Logger.log(Log.DEBUG,"tnw--sub Sub_summary===>"+publicBean.getSubSummary());
        }
        //图片名称
        nList = doc.getElementsByTagName("img");
        if (nList.getLength() > 0) {
            publicBean.setImageName(nList.item(0).getTextContent());
            Logger.log(Log.DEBUG,"tnw--sub ImageName===>"+publicBean.getImageName());
        }

        //公众号类型：取值1时使用当前登录配置的部门
        nList = doc.getElementsByTagName("selranoType");
        if (nList.getLength() > 0) {
            int type = Integer.parseInt(nList.item(0).getTextContent());
            publicBean.setCount(type);
            // Only selranoType 1 fills status, using the organization from the current login
            // config; any other value leaves status unset.
            if (type == 1) {
                publicBean.setStatus(SelranoUtil.getLoginConfig(AppContext.getAppContext()).getOrganization());
            }
            Logger.log(Log.DEBUG,"tnw--sub SelranoType===>"+publicBean.getCount());
        }

        //更新时间
        nList = doc.getElementsByTagName("LastModifyTime");
        if (nList.getLength() > 0) {
            String sTime = nList.item(0).getTextContent();
            publicBean.setSubscribeCode(sTime);
        }


        nList = doc.getElementsByTagName("acceptMsg");
        if (nList.getLength() > 0) {
            publicBean.setPageSize(Integer.parseInt(nList.item(0).getTextContent()));
            Logger.log(Log.DEBUG,"tnw--sub propelling===>"+publicBean.getPageSize());

        }


        // dialogHomeUrl is read only when the raw reply contains the autoCreateShortcut marker.
        if (hasAutoCreateShortcut) {
            nList = doc.getElementsByTagName("dialogHomeUrl");
            if (nList.getLength() > 0) {
                publicBean.setDialogUrl(nList.item(0).getTextContent());
            }

            nList = doc.getElementsByTagName("autoCreateShortcut");
            if (nList.getLength() > 0) {
                publicBean.setSubscribeTitle(nList.item(0).getTextContent());
            }
        }

        return publicBean;
    }

    /**
     * Parses a search reply. Sort id -100 and a null flag make sure parsePublicSrvs never saves an
     * update time for it.
     */
    public final List<SubscribeMainBean> parsePublicSrvList(String sResult) {
        return parsePublicSrvs(sResult, -100, null);
    }

    /**
     * Builds one bean per publicsrv element. For catalog requests with sort id -1 it also persists
     * the reply's updateTime, which getPublicSrvByCatalog sends back on the next call.
     */
    public final List<SubscribeMainBean> parsePublicSrvs(String sResult, int sort_id, String reqFrom) {

        List<SubscribeMainBean> listBean = new ArrayList<SubscribeMainBean>();

        SubscribeMainBean publicBean = null;


        boolean hasAutoCreateShortcut = false;

        if (sResult.contains("autoCreateShortcut"))
            hasAutoCreateShortcut = true;

        Document doc = MessageParser.parseXmlDocument(sResult);

        if (null == doc) return null;
        doc.getDocumentElement().normalize();

        // 没有publicsrvs标签时视为无结果
        if (doc.getElementsByTagName("publicsrvs").getLength() == 0) {
            // null is returned for an unparseable reply or a missing publicsrvs element. A
            // publicsrvs element with no publicsrv children gives an empty list instead.
            return null;
        }

        NodeList nList = doc.getElementsByTagName("publicsrv");

        // NodeList到一个List
        for (int i = 0; i < nList.getLength(); i++) {
            // getElementsByTagName matches publicsrv elements at any depth, but only their direct
            // children are read below. Fields nested deeper are ignored.
            NodeList detilList = nList.item(i).getChildNodes();
            publicBean = new SubscribeMainBean();
            // detilList到Bean
            for (int j = 0; j < detilList.getLength(); j++) {
                if (detilList.item(j).getNodeName().equals("civetno")) {
                    publicBean.setUserJid(detilList.item(j).getTextContent().toLowerCase(Locale.ENGLISH));
                } else if (detilList.item(j).getNodeName().equals("subscribed")) {
                    // subscribed and acceptMsg go through Integer.parseInt, which throws on empty
                    // or non-numeric text.
                    publicBean.setPageIndex(Integer.parseInt(detilList.item(j).getTextContent()));
                } else if (detilList.item(j).getNodeName().equals("name")) {
                    publicBean.setSubContent(detilList.item(j).getTextContent());
                } else if (detilList.item(j).getNodeName().equals("desc")) {
                    publicBean.setSubSummary(detilList.item(j).getTextContent());
                } else if (detilList.item(j).getNodeName().equals("img")) {
                    publicBean.setImageName(detilList.item(j).getTextContent());
                } else if (detilList.item(j).getNodeName().equals("acceptMsg")) {
                    publicBean.setPageSize(Integer.parseInt(detilList.item(j).getTextContent()));
                } else if (detilList.item(j).getNodeName().equals("LastModifyTime")) {
                    publicBean.setSubscribeCode(detilList.item(j).getTextContent());
                } else if (detilList.item(j).getNodeName().equals("dialogHomeUrl")) {
                    publicBean.setDialogUrl(detilList.item(j).getTextContent());
                } else if (detilList.item(j).getNodeName().equals("autoCreateShortcut")) {
                    publicBean.setSubscribeTitle(detilList.item(j).getTextContent());
                } else if (detilList.item(j).getNodeName().equals("organ")) {
                    String organ = detilList.item(j).getTextContent();
                    publicBean.setStatus(organ);
                }
            }
            // Each publicsrv element adds a bean, even one with no recognised children.
            listBean.add(publicBean);
        }

        // 分类列表请求时保存服务端返回的更新时间
        if (StringUtil.hasValue(reqFrom) && reqFrom.equals("notFromSearch") && sort_id == -1) {
            // Only the first updateTime element is used, and a blank value is not saved. For
            // example, a catalog reply carrying an updateTime element for sort id -1 stores that
            // time under count -1.
            NodeList updateTimeNodes = doc.getElementsByTagName("updateTime");
            if (null != updateTimeNodes && updateTimeNodes.getLength() > 0) {
                String updateTime = updateTimeNodes.item(0).getTextContent();
                if (StringUtil.hasValue(updateTime)) {
                    CountLabel newTheme = new CountLabel();
                    newTheme.setLabel(updateTime);
                    // sort_id is always -1 here, the id that getPublicSrvByCatalog passes to
                    // getThemeUpdateTime.
                    newTheme.setCount(sort_id);

                    SubscribeThemeDao2.getInstance(AppContext.getAppContext()).saveTheme(newTheme);
                }
            }
        }

        return listBean;
    }

    /**
     * Interprets a subscribe reply. A result element yields one bean whose isSub is that number.
     * Otherwise the reply is read as menus, which all get isSub 1.
     */
    public final List<PublicSrvMenu> parseMenuResult(String sResult) {
        List<PublicSrvMenu> listMenuBean = new ArrayList<PublicSrvMenu>();

        Document doc = MessageParser.parseXmlDocument(sResult);

        if (null == doc) return null;
        doc.getDocumentElement().normalize();

        NodeList nList = doc.getElementsByTagName("result");
        if (nList.getLength() > 0) {
            PublicSrvMenu bean_menu = new PublicSrvMenu();
            bean_menu.setIsSub(Integer.parseInt(nList.item(0).getTextContent()));
            listMenuBean.add(bean_menu);
        } else {
            // The new list is passed in so that Menu elements without a Menus wrapper still land
            // in it. A Menus element replaces it with a fresh list inside parseMenus.
            listMenuBean = parseMenus(sResult, listMenuBean);
            // When no menus come back, one placeholder bean with isSub 1 still reports a
            // successful subscription.
            if (listMenuBean == null || listMenuBean.size() == 0) {
                PublicSrvMenu bean_menu = new PublicSrvMenu();
                bean_menu.setIsSub(1);
                listMenuBean.add(bean_menu);
            } else {
                for (PublicSrvMenu m : listMenuBean) {
                    m.setIsSub(1);
                }
            }
        }

        return listMenuBean;
    }

}
