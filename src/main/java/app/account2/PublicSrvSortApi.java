/*
 * Fetches the list of public-account categories with RestClient.postToSecondary and turns the XML
 * reply into CountedLabel entries, each pairing a name with a numeric id. Network failures go to
 * errorListener as numeric codes, so setListener must run before getPublicSrvSort.
 */
package app.account2;

import android.util.Log;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import app.api.CallbackSource.ResultListener;
import app.api.DefaultResultListener;
import app.api.SettingsApi;
import app.contact.MessageParser;
import app.download.RestClient;
import app.model2.CountedLabel;

import logging.Logger;

public class PublicSrvSortApi implements SettingsApi {
    /**
     * Stays null until setListener runs; a null argument there is replaced by a
     * DefaultResultListener.
     */
    public ResultListener errorListener;

    @Override
    public void setListener(ResultListener listener) {
        if (listener != null) {
            errorListener = listener;
        } else {
            errorListener = new DefaultResultListener();
        }
    }

    /**
     * 获取公共帐号分类列表
     *
     * @return 分类列表，失败时为null
     */
    @Override
    public List<CountedLabel> getPublicSrvSort() {

        // Returns null both on a network failure and when the reply can't be parsed; a reply with
        // no sort elements gives an empty list.
        List<CountedLabel> sortList = null;

        try {
            // The request is posted with no body.
            String response = RestClient.postToSecondary("GetPublicSrvSort", null);
            Logger.log(Log.DEBUG, "dqm==============================content000=" + response);
            sortList = parseSorts(response);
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

        return sortList;
    }

    /**
     * Pairs names and ids by position across the whole document, not inside each sort element. The
     * i-th sort gets the i-th name and the i-th id, so the pairing holds only when each sort
     * carries exactly one name and one id and neither tag appears anywhere else.
     */
    public final List<CountedLabel> parseSorts(String sResult) {
        List<CountedLabel> listBean = new ArrayList<CountedLabel>();

        CountedLabel Sort_Bean = null;

        Document doc = MessageParser.parseXmlDocument(sResult);

        if (null == doc) return null;
        doc.getDocumentElement().normalize();

        NodeList nList = doc.getElementsByTagName("sort");

        // NodeList到一个List
        for (int i = 0; i < nList.getLength(); i++) {

            Sort_Bean = new CountedLabel();

            // 按下标取文档中第i个name和id
            Sort_Bean.setLabel(doc.getElementsByTagName("name").item(i).getTextContent());

            // Integer.parseInt throws on non-numeric id text. For example, three sort elements
            // with ids 4, 7 and 9 give counts 4, 7 and 9 in document order.
            NodeList idList = doc.getElementsByTagName("id");
            Sort_Bean.setCount(Integer.parseInt(idList.item(i).getTextContent()));

            listBean.add(Sort_Bean);
        }

        return listBean;

    }
}
