package s1;

import android.util.Log;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import app.api.CallbackSource;
import app.api.DefaultResultListener;
import app.download.RestClient;
import logging.Logger;
import util.StringUtil;

/**
 * Tells the partner of a one-to-one chat that the chat became a group chat he is invited to
 * (chat/singleChatInvite: inviter and invitee user names).
 */
public class SingleChatService {

    /** True when the server answers result code 200. */
    public boolean sendInvite(CallbackSource.ResultListener listener, String inviterJid, String inviteeJid) {
        if (listener == null) {
            listener = new DefaultResultListener();
        }
        try {
            JSONObject body = new JSONObject();
            body.put("inviteID", StringUtil.getUserPart(inviterJid));
            body.put("inviteToID", StringUtil.getUserPart(inviteeJid));
            String content = RestClient.putToMain("chat/singleChatInvite", body.toString());
            Logger.log(Log.DEBUG, "SingleChatService.sendInvite result==>" + content);
            return content != null && new JSONObject(content).optInt("resultCode") == 200;
        } catch (IOException e) {
            if (e instanceof ClientProtocolException) {
                listener.onError(1001, null);
            } else if (e instanceof ConnectTimeoutException) {
                listener.onError(1007, null);
            } else {
                listener.onError(1002, null);
            }
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
