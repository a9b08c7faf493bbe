/*
 * Sends two kinds of reports to the server. verifyCode posts a username, OS name and stanza to
 * "message/errorMsgLog" without reading the reply. report posts a complaint with optional message
 * and picture-path arrays to "report/report/" and checks the reply with parseReportResult. Only
 * report signals I/O failures through the listener; verifyCode just logs them.
 */
package app.account2;

import java.io.IOException;

import android.util.Log;

import app.api.CallbackSource.ResultListener;
import app.api.DefaultResultListener;
import app.api.VerificationApi;
import app.download.RestClient;
import logging.Logger;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
  * 逻辑处理类：反馈信息
  */
public class ReportParser implements VerificationApi
{
    /**
     * Used only by the I/O error branch of report. setListener puts a DefaultResultListener in
     * place of null.
     */
    public ResultListener listener;
    
    
    @Override
    public boolean verifyCode(String username, String osName, String stanza)
    {
        JSONObject objJson = new JSONObject();
        try
        {
            objJson.put("username", username);
            objJson.put("osName", osName);
            objJson.put("stanza", stanza);
            
            String requestBody = objJson.toString();
            
            Logger.log(Log.DEBUG, "ktp  report errormessage requestbody--->" + requestBody);
            
            // The returned reply is discarded, and the method returns false whether or not the
            // request got through.
            RestClient.putToMain("message/errorMsgLog", requestBody);
            
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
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
    
    
    @Override
    public boolean report(String defendant, String[] messages, String prosecutors,
            String[] picPath, String reason)
    {
        try
        {
            JSONObject objJson = new JSONObject();
            try
            {
                objJson.put("defendant", defendant);
                
                // A null array leaves the key out of the body entirely, while an empty array is
                // sent as []. messages and picPath are handled the same way.
                if (messages != null)
                {
                    JSONArray array = new JSONArray();
                    for (String s : messages)
                    {
                        array.put(s);
                    }
                    objJson.put("messages", array);
                }
                // prosecutors is a single string, unlike the two arrays. A null value here, or for
                // defendant or reason, just omits the key.
                objJson.put("prosecutors", prosecutors);
                
                if (picPath != null)
                {
                    JSONArray array = new JSONArray();
                    for (String s : picPath)
                    {
                        array.put(s);
                    }
                    objJson.put("picPath", array);
                }
                
                objJson.put("reason", reason);
            }
            catch (Exception e)
            {
                // A failure while building the body is only logged. The request below still goes
                // out with the keys added so far.
                e.printStackTrace();
            }
            
            String requestBody = objJson.toString();
            
            String httpContent = RestClient.putToMain("report/report/", requestBody);
            
            return parseReportResult(httpContent);
            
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
    
    public final boolean parseReportResult(String httpResult)
    {
        try
        {
            JSONObject objJson = new JSONObject(httpResult);
            int resultCode = objJson.getInt("resultCode");
            
            Logger.log(Log.DEBUG, "mdw=======================resultCode=" + resultCode);
            // Any code other than 200, and a missing or non-numeric resultCode, falls through to
            // false.
            if (resultCode == 200)
            {
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
    
}
