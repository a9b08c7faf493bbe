/*
 * Gets token data from a token service. getTokenExpiry reads a plain-text number from a configured
 * URL. loadToken posts the account together with a signature and parses the JSON reply into a
 * TokenBean. The signature is "V0." followed by the uppercase hex SHA-1 of the account joined to a
 * fixed suffix, computed by sha1Hex and toHexString. Failures give a zero timestamp or a bean left
 * unfilled, with some of them also reported to the listener stored by setListener.
 */
package app.account2;

import com.raltarel.fxtoken.TokenBean;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.CallbackSource.ResultListener;
import app.api.DefaultResultListener;
import app.api.TokenApi;
import app.download.RestClient;
import selrano.config.AppConstant;

public class TokenClient implements TokenApi {

    /**
     * Hashes the text in the platform's default charset. Exceptions are swallowed: a null argument
     * gives null, and a failing digest leaves the input text as the result.
     */
    public static String sha1Hex(String content) {
        String resultString = null;
        try {
            resultString = new String(content);
            MessageDigest md = null;
            md = MessageDigest.getInstance("SHA-1");
            byte[] sourceBytes = resultString.getBytes();
            resultString = toHexString(md.digest(sourceBytes));
        } catch (Exception ex) {
        }
        return resultString;
    }

    /**
     * Writes two hex digits per byte, zero-padded, then uppercases the result, so a SHA-1 digest
     * becomes 40 characters.
     */
    public static final String toHexString(byte[] bytes) {
        StringBuffer md5str = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // The mask maps a negative byte onto 0..255. For example, -1 becomes 255 and is
            // written "FF", while 10 becomes "0A" through the padding branch.
            int tmp = bytes[i] & 0xFF;
            if (tmp < 0x10) {
                md5str.append("0");
            }
            md5str.append(Long.toString(tmp, 16));
        }
        return md5str.toString().toUpperCase(Locale.ENGLISH);
    }

    /**
     * Receives error codes; set by setListener before a request can fail.
     */
    public ResultListener errorHandler;

    @Override
    public long getTokenExpiry() {
        // Stays 0 on any failure, including a reply that is not a number, where Long.valueOf's
        // NumberFormatException lands in the last catch.
        long timeStamp = 0;
        String content = null;

        try {
            content = RestClient.get(AppConstant.fxTokenTimeUrl, "", "");
            timeStamp = Long.valueOf(content);
        } catch (HttpHostConnectException e) {
            e.printStackTrace();
        } catch (IOException e) {
            if (e instanceof ClientProtocolException) {
                errorHandler.onError(1001, null);
            } else {
                errorHandler.onError(1002, null);
            }
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timeStamp;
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
     * Fills the given bean in place. If the JSON is malformed or a key is missing, the bean keeps
     * whatever fields were set before the failure. The sms field receives a fixed value rather
     * than anything from the reply.
     */
    public final TokenBean parseTokenBean(String json, TokenBean bean) {
        JSONObject jsonResults = null;
        try {
            jsonResults = new JSONObject(json);
            bean.setKey1St(jsonResults.getInt("key1st"));
            bean.setDeviceId(jsonResults.getString("open_id"));
            bean.setSms(123456);
            bean.setResult(jsonResults.getInt("result"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    @Override
    public TokenBean loadToken(String account2) {
        String selranoNo = account2;
        String sign = sha1Hex(selranoNo + "*YOUR_SIGNING_SALT");
        // This form-encoded string is the body that is actually posted, as the StringEntity below.
        String postInfo = "selranoNo=" + selranoNo + "&Signature=" + "V0." + sign;
        String content = null;
        TokenBean bean = new TokenBean();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("selranoNo", selranoNo));
        params.add(new BasicNameValuePair("Signature", "V0." + sha1Hex(selranoNo + "*YOUR_SIGNING_SALT")));

        try {
            StringEntity entity = new StringEntity(postInfo);
            content = RestClient.postHttpEntity(AppConstant.oauthRedirectUrl, entity, false, false);
            // A null reply leaves the fresh bean unfilled.
            if (content != null) {
                bean = parseTokenBean(content, bean);
            }
        } catch (HttpHostConnectException e) {
            // Reports 1002; other I/O errors report 1001 for protocol errors and 1002 otherwise.
            errorHandler.onError(1002, null);
            e.printStackTrace();
        } catch (IOException e) {
            if (e instanceof ClientProtocolException) {
                errorHandler.onError(1001, null);
            } else {
                errorHandler.onError(1002, null);
            }
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Never null: the bean created above is returned even when every step failed.
        return bean;
    }

}
