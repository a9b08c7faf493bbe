/*
 * Handles logout and QR-code login confirmation against the main server using POST. logout sends
 * the account text as the body and treats a reply of "true" as success, ignoring case and
 * surrounding whitespace. scanLoginQrCode posts an XML document holding the uuid, the jid and the
 * password wrapped in CDATA, and returns the raw reply. I/O failures are reported as numeric codes
 * to the listener stored by setListener.
 */
package app.account2;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

import app.api.CallbackSource.ResultListener;
import app.api.DefaultResultListener;
import app.api.ValidationApi;
import app.download.RestClient;
import util.StringUtil;

public class LoginClient implements ValidationApi {

    /**
     * Receives error codes; set by setListener before a request can fail.
     */
    public ResultListener errorHandler;
    @Override
    public boolean logout(String account) {
        String result = null;
        // A null account sends nothing, so result stays null and the method returns false.
        if (account != null) {
            try {
                result = RestClient.postToMain("SelranoWeb/logout", account);
            } catch (ClientProtocolException e) {
                errorHandler.onError(1001, null);
                e.printStackTrace();
            } catch (IOException e) {
                // Connect timeouts report 1007, and other I/O errors report 1002.
                if (e instanceof ClientProtocolException) {
                    errorHandler.onError(1001, null);
                } else if (e instanceof ConnectTimeoutException) {
                    errorHandler.onError(1007, null);
                } else {
                    errorHandler.onError(1002, null);
                }
                e.printStackTrace();
            }
        }

        if (result == null) {
            return false;
        }

        // Example: a reply of " TRUE\n" trims to "TRUE" and counts as success, while "false" or
        // any other text gives false.
        return "true".equalsIgnoreCase(result.trim());
    }

    @Override
    public void setListener(ResultListener listener) {
        // A null listener is replaced by a DefaultResultListener so onError always has a target.
        if (listener != null) {
            this.errorHandler = listener;
        } else {
            this.errorHandler = new DefaultResultListener();
        }
    }

    @Override
    public String scanLoginQrCode(String uuid, String jid, String password) {
        String result = null;

        // Only the password is passed through StringUtil.wrapCdata; the uuid and jid are placed
        // into the XML as given.
        String info = "<xml><INFO>" + "<UUID>" + uuid + "</UUID>"
                + "<JID>" + jid + "</JID>" + "<PASSWORD>"
                + StringUtil.wrapCdata(password) + "</PASSWORD>"
                + "</INFO></xml>";

        if (info != null) {
            try {
                result = RestClient.postToMain("SelranoWeb/scanloginqrcode", info);
            } catch (ClientProtocolException e) {
                errorHandler.onError(1001, null);
                e.printStackTrace();
            }  catch (IOException e) {
                if (e instanceof ClientProtocolException) {
                    errorHandler.onError(1001, null);
                } else if (e instanceof ConnectTimeoutException) {
                    errorHandler.onError(1007, null);
                } else {
                    errorHandler.onError(1002, null);
                }
                e.printStackTrace();
            }
        }
        // Null when the request failed; otherwise the server's reply text, unparsed.
        return result;
    }

}
