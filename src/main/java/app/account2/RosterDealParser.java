/*
 * Sends a contact-list operation for a pair of user numbers to the server and reports whether it
 * succeeded. dealRoster builds a JSON body with the two numbers, the "ship" value and an optional
 * target name. It sends the body to "account/operateAccount/" and passes the reply to
 * parseRosterResult. I/O failures are reported to the listener by exception type, and the method
 * then returns false.
 */
package app.account2;

import java.io.IOException;

import android.util.Log;

import app.api.CallbackSource.ResultListener;
import app.api.CredentialCheckApi;
import app.api.DefaultResultListener;
import app.download.RestClient;
import logging.Logger;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
  * http逻辑处理类：通讯录处理
  */ 
public class RosterDealParser implements CredentialCheckApi
{
    /**
     * Called only from the I/O error branch of dealRoster. setListener fills in a
     * DefaultResultListener for null.
     */
    public ResultListener listener;
    
    
    @Override
    public void setListener(ResultListener listener)
    {
        if (listener != null)
            this.listener = listener;
        else
            this.listener = new DefaultResultListener();
    }
    
    /**
     * 解析返回的RestCode响应码。
     */
    public final boolean parseRosterResult(String httpResult)
    {
        // True only when the reply parses and carries resultCode 200. Anything else, including an
        // unreadable reply, leaves it false.
        boolean result = false;
        try
        {
            JSONObject jsonObj = new JSONObject(httpResult);
            
            // 获得响应码。
            int resultCode = jsonObj.getInt("resultCode");
            
            switch (resultCode)
            {
                case 200:// 成功
                    result = true;
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return result;
    }
    
    @Override
    public boolean dealRoster(String userNo, String targetNo, String ship, String targetName)
    {
        // Stays false unless parseRosterResult reports success, so both catch branches return
        // false.
        boolean result = false;
        try
        {
            JSONObject objJson = new JSONObject();
            try
            {
                objJson.put("userNo", userNo);
                objJson.put("targetNo", targetNo);
                objJson.put("ship", ship);
                
                // An empty targetName is left out of the body. A null targetName makes equals
                // throw, which the catch below logs, so the request is then sent without the key.
                if (!targetName.equals(""))
                {
                    objJson.put("targetName", targetName);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            String requestBody = objJson.toString();
            Logger.log(Log.DEBUG,
                    "qe----RosterDealParserImpl----dealRoster---requestBody : " + requestBody);
            
            String httpContent = RestClient.putToMain("account/operateAccount/", requestBody);
            Logger.log(Log.DEBUG,
                    "qe----RosterDealParserImpl----dealRoster---content : " + httpContent);
            result = parseRosterResult(httpContent);
            
            Logger.log(Log.DEBUG, "qe----RosterDealParserImpl----dealRoster---result : " + result);
        }
        catch (IOException e)
        {
            Logger.log(Log.DEBUG, "qe----RosterDealParserImpl----dealRoster---e : " + e.toString());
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
        catch (Exception e)
        {
            // Catches anything other than I/O, such as a runtime error from the request call, and
            // returns the current result without notifying the listener.
            Logger.log(Log.DEBUG, "qe=======dealRoster=======e : " + e.toString());
            e.printStackTrace();
        }
        return result;
    }
}
