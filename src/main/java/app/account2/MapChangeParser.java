/*
 * Uploads the user's current longitude and latitude for a shared-location session and reports
 * whether the server accepted them. changeSharedLocation builds the JSON body, sends it to the
 * "location/sharedLocationTemp/" path through RestClient.putToMain, and checks the reply with
 * parseShareResult. An I/O failure is reported to the listener as an error code picked by
 * exception type and yields false.
 */
package app.account2;

import java.io.IOException;

import android.util.Log;

import app.api.CallbackSource.ResultListener;
import app.api.DefaultResultListener;
import app.api.LocationCheckApi;
import app.download.RestClient;
import logging.Logger;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
  * 逻辑处理类:共享位置   
  * 上传用户新的位置(经度、纬度)
  */ 
public class MapChangeParser implements LocationCheckApi
{
    /**
     * Called only from the I/O error branch. setListener replaces a null argument with a
     * DefaultResultListener.
     */
    public ResultListener listener;
    
    
    @Override
    public boolean changeSharedLocation(String selranoJid, double longitude, double latitude, String confId)
    {
        try
        {
            JSONObject objJson = new JSONObject();
            // The puts run in order, so one that throws skips the rest. A NaN or infinite
            // longitude makes org.json reject the value, which leaves latitude and confId out of
            // the request that is still sent.
            try
            {
                objJson.put("selranoJID", selranoJid);
                objJson.put("longitude", longitude);
                objJson.put("latitude", latitude);
                objJson.put("confId", confId);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            String requestBody = objJson.toString();
            Logger.log(Log.DEBUG,
                    "qeeeee-----MapChangeParserImpl----requestBody:" + requestBody);
            
            // MapEnterParser uses the same path. Here only the result code of the reply is
            // checked.
            String httpResult = RestClient.putToMain("location/sharedLocationTemp/", requestBody);
            
            return parseShareResult(httpResult);
            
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
    
    public final boolean parseShareResult(String httpResult)
    {
        try
        {
            JSONObject objJson = new JSONObject(httpResult);
            int resultCode = objJson.getInt("resultCode");
            
            Logger.log(Log.DEBUG, "qeeeee-----MapChangeParserImpl----resultCode=" + resultCode);
            // True only for resultCode 200. Any other code, or a reply that fails to parse, gives
            // false.
            return resultCode == 200;
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return false;
    }
}
