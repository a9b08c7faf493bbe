/*
 * Keeps a user's blacklist on the main server. Each request sends a hand-built XML body by PUT.
 * Adding and deleting an account count as successful only when the reply body is exactly "true".
 * Listing sends the paging values and parses the XML reply into jid strings through
 * parseBlackList. I/O failures are reported as numeric codes to the listener stored by
 * setListener.
 */
package app.account2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import app.api.CallbackSource.ResultListener;
import app.api.ContactSyncApi;
import app.api.DefaultResultListener;
import app.contact.MessageParser;
import app.download.RestClient;

public class BlackListClient implements ContactSyncApi {
    /**
     * Receives error codes; set by setListener before any request can fail.
     */
    public ResultListener errorHandler;

    @Override
    public boolean deleteBlackAccount(String myJid, String blackJid) {
        // Builds an accountInfo element with the owner's jid and the jid to remove.
        String params = "<accountInfo>" + "<myjid>" + myJid + "</myjid>"
                + "<blackjid>" + blackJid + "</blackjid>" + "</accountInfo>";
        String content = null;
        String action = "account/deleteBlackAccount/";
        try {
            content = RestClient.putToMain(action, params);
        } catch (IOException e) {
            if (e instanceof ClientProtocolException) {
                errorHandler.onError(1001, null);
            } else if (e instanceof ConnectTimeoutException) {
                errorHandler.onError(1007, null);
            } else {
                errorHandler.onError(1002, null);
            }
            e.printStackTrace();
        }
        // A failed request leaves content null, which gives false. The comparison is exact and
        // case-sensitive, so "TRUE" or "true\n" also give false.
        return (content != null && content.equals("true"));
    }

    @Override
    public boolean addBlackAccount(String blackJid, String myJid) {
        String params = "<accountInfo>" + "<myjid>" + myJid + "</myjid>"
                + "<blackjid>" + blackJid + "</blackjid>" + "</accountInfo>";
        String content = null;
        String action = "account/addBlackAccount";
        try {
            content = RestClient.putToMain(action, params);
        } catch (IOException e) {
            if (e instanceof ClientProtocolException) {
                errorHandler.onError(1001, null);
            } else if (e instanceof ConnectTimeoutException) {
                errorHandler.onError(1007, null);
            } else {
                errorHandler.onError(1002, null);
            }
            e.printStackTrace();
        }
        return (content != null && content.equals("true"));
    }

    @Override
    public List<String> listBlacklist(String userId, int pageIndex, int pageLimit) {
        // Replaced by the parser's result, so the empty list only survives if the parse succeeds
        // with nothing in it.
        List<String> resultList = new ArrayList<String>();
        String params = null;
        String content = null;

        try {
            String action = "account/getAllBlackAccountBySelranoNo";
            // The date element is a fixed value, while the page number and page size come from the
            // arguments. For example, page 2 with limit 20 gives
            // <pagenum>2</pagenum><pagesize>20</pagesize>.
            params = "<accountInfo>" + "<myjid>" + userId + "</myjid>"
                    + "<date>" + "1989-01-07 00:00:00.0" + "</date>"
                    + "<pagenum>" + pageIndex + "</pagenum>"
                    + "<pagesize>" + pageLimit + "</pagesize>" + "</accountInfo>";

            content = RestClient.putToMain(action, params);
            // parseBlackList can return null for an unparsable reply, and that null goes straight
            // to the caller.
            resultList = parseBlackList(content);

        } catch (HttpHostConnectException e) {
            errorHandler.onError(1002, null);
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            if (e instanceof ClientProtocolException) {
                errorHandler.onError(1001, null);
            } else if (e instanceof ConnectTimeoutException) {
                errorHandler.onError(1007, null);
            } else {
                errorHandler.onError(1002, null);
            }
            e.printStackTrace();
            return null;
        }
        return resultList;
    }

    @Override
    public void setListener(ResultListener listener) {
        if (listener != null) {
            this.errorHandler = listener;
        } else {
            this.errorHandler = new DefaultResultListener();
        }
    }

    /**
     * Returns null when MessageParser yields no document. It returns an empty list when no
     * accountInfo element exists. Otherwise it returns the text of every blackjid element in
     * document order.
     */
    public final List<String> parseBlackList(String content) {
        List<String> blackList = new ArrayList<String>();
        Document doc = MessageParser.parseXmlDocument(content);
        if (doc == null) {
            return null;
        }

        // Merges adjacent text nodes under the root before the text is read.
        doc.getDocumentElement().normalize();
        NodeList nList = doc.getElementsByTagName("accountInfo");
        if(nList.getLength() == 0) {
            return blackList;
        }

        // The search runs over the whole document rather than inside each accountInfo, and
        // duplicate jids are kept.
        NodeList jidList = doc.getElementsByTagName("blackjid");
        for (int i = 0; i < jidList.getLength(); i++) {
            blackList.add(jidList.item(i).getTextContent());
        }

        return blackList;
    }
}
