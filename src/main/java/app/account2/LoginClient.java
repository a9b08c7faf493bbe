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

    public ResultListener errorHandler;
    @Override
    public boolean isValid(String account2) {
        String result = null;
        if (account2 != null) {
            try {
                result = RestClient.postToMain("SelranoWeb/logout", account2);
            } catch (ClientProtocolException e) {
                errorHandler.onError(1001, null);
                e.printStackTrace();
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
        }

        if (result == null) {
            return false;
        }

        return "true".equalsIgnoreCase(result.trim());
    }

    @Override
    public void setListener(ResultListener listener) {
        if (listener != null) {
            this.errorHandler = listener;
        } else {
            this.errorHandler = new DefaultResultListener();
        }
    }

    @Override
    public String buildValidationKey(String accountOne, String accountTwo, String accountThree) {
        String result = null;

        String info = "<xml><INFO>" + "<UUID>" + accountOne + "</UUID>"
                + "<JID>" + accountTwo + "</JID>" + "<PASSWORD>"
                + StringUtil.wrapCdata(accountThree) + "</PASSWORD>"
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
        return result;
    }

}
