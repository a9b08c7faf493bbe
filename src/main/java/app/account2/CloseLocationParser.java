/*
 * Sends a request to close a shared location and reports whether the server accepted it.
 * closeSharedLocation puts the JID and conference id into a JSON body, passes it to
 * RestClient.putToMain under the "location/closeSharedLocation/" path, and hands the reply string
 * to parseCloseResult. An I/O failure does not reach the caller as an exception: it becomes a
 * listener.onError code chosen by exception type, and the method returns false.
 */
package app.account2;

import java.io.IOException;

import android.util.Log;

import app.api.CallbackSource.ResultListener;
import app.api.DefaultResultListener;
import app.api.PresenceApi;
import app.download.RestClient;
import logging.Logger;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * 逻辑处理类：结束共享
 */
public class CloseLocationParser implements PresenceApi
{
    /**
     * Assigned by setListener, or directly since it is public. It is read only in the I/O error
     * branch of closeSharedLocation.
     */
    public ResultListener listener;
    
    
    @Override
    public boolean closeSharedLocation(String selranoJid, String confId)
    {
        try
        {
            JSONObject objJson = new JSONObject();
            // A failed put is only logged, so the request is still sent with whatever keys were
            // added. A null value leaves its key out of the body.
            try
            {
                objJson.put("selranoJID", selranoJid);
                objJson.put("confId", confId);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            String httpResult = RestClient.putToMain("location/closeSharedLocation/", objJson
                    .toString());
            
            return parseCloseResult(httpResult);
        }
        catch (IOException e)
        {
            if (e instanceof ClientProtocolException)
            {
                listener.onError(1001, null);
            }
            else if (e instanceof ConnectTimeoutException)
            {
                listener.onError(1007, null);
            }
            else
            {
                listener.onError(1002, null);
            }
            
            e.printStackTrace();
        }
        return false;
    }
    
    @Override
    public void setListener(ResultListener listener)
    {
        if (listener != null)
            this.listener = listener;
        else
            this.listener = new DefaultResultListener();
    }
    
    public final boolean parseCloseResult(String httpResult)
    {
        try
        {
            JSONObject objJson = new JSONObject(httpResult);
            int resultCode = objJson.getInt("resultCode");
            
            Logger.log(Log.DEBUG, "ktp======mapback========resultCode=" + resultCode);
            // Returns true only for resultCode 200. Any other code, or a reply that fails to parse,
            // returns false.
            return resultCode == 200;
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return false;
    }
    
}
