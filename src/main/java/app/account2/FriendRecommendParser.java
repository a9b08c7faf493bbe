/*
 * Asks the server for recommended contacts based on the user's contact list and turns the reply
 * into ContactDetail objects. filterSubjects encodes each subject's nickname and phone number into
 * one pipe-separated string. It sends that string with the user number to the
 * "ifriendcircle/nominateFriendJson" path and passes the reply to parseRecommendList. A null
 * result means either an I/O failure, which is also reported through listener.onError, or a reply
 * without resultCode 200. An empty list means success with no recommendations.
 */
package app.account2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.util.Log;

import app.api.CallbackSource.ResultListener;
import app.api.DefaultResultListener;
import app.api.FilterQueryApi;
import selrano.config.AppConstant;
import app.download.RestClient;
import logging.Logger;
import app.model2.ContactDetail;
import util.StringUtil;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
  * 逻辑处理类：获取推荐联系人列表
  */ 
public class FriendRecommendParser implements FilterQueryApi
{
    /**
     * Set through setListener, which swaps a null argument for a DefaultResultListener. The error
     * branches of filterSubjects call it.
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
    public final List<ContactDetail> parseRecommendList(String httpResult)
    {
        
        // Stays null unless resultCode is 200, so null tells the caller that the server did not
        // report success or that the reply could not be read.
        List<ContactDetail> friendList = null;
        try
        {
            JSONObject jsonObj = new JSONObject(httpResult);
            
            // 获得响应码。
            int resultCode = jsonObj.getInt("resultCode");
            
            Logger.log(Log.DEBUG, "ravo  ==RecommendParserImpl===resultCode=====" + resultCode);
            switch (resultCode)
            {
                case 200:// 好友推荐成功
                    friendList = new ArrayList<ContactDetail>();
                    Logger.log(Log.DEBUG, "ravo  ==RecommendParserImpl===jsonObj.toString()====="
                            + jsonObj.toString());
                    // Without a "results" array the method returns the empty list created above.
                    if (jsonObj.has("results"))
                    {
                        JSONArray arrayFn = jsonObj.getJSONArray("results");
                        Logger.log(Log.DEBUG, "ravo  ==RecommendParserImpl===arrayFn.toString()====="
                                + arrayFn.toString());
                        for (int i = 0; i < arrayFn.length(); i++)
                        {
                            ContactDetail _friends = null;
                            // Each element must carry "fn" and "username". If either is missing,
                            // getString throws, the catch below ends the loop, and the entries
                            // added so far are still returned.
                            JSONObject jsonFriend = arrayFn.getJSONObject(i);
                            
                            _friends = new ContactDetail();
                            _friends.setNickname(jsonFriend.getString("fn"));
                            
                            // The username is passed through StringUtil.addDomain with the
                            // configured XMPP server name before it is stored as the e-mail
                            // address.
                            _friends.setEmailAddress(StringUtil.addDomain(jsonFriend.getString("username"), AppConstant.xmppServerName));
                            
                            // The four title fields and "head" are optional. They are stored in
                            // ContactDetail fields whose names differ from the JSON keys: job
                            // title, address, website, note and department.
                            if (jsonFriend.has("title_type"))
                                _friends.setJobTitle(jsonFriend.getString("title_type"));
                            if (jsonFriend.has("title_content"))
                                _friends.setAddress(jsonFriend.getString("title_content"));
                            if (jsonFriend.has("subtitle_type"))
                                _friends.setWebsite(jsonFriend.getString("subtitle_type"));
                            if (jsonFriend.has("subtitle_content"))
                                _friends.setNote(jsonFriend.getString("subtitle_content"));
                            if (jsonFriend.has("head"))
                                _friends.setDepartment(jsonFriend.getString("head"));
                            
                            friendList.add(_friends);
                        }
                    }
                    
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return friendList;
    }
    
    @Override
    public List<ContactDetail> filterSubjects(List<ContactDetail> subjects, String strSelranoNO)
    {
        try
        {
            JSONObject objJson = new JSONObject();
            try
            {
                // Example: subjects ("Ann","123") and ("Bo","456") build "Ann_123|Bo_456|", and
                // the substring below trims it to "Ann_123|Bo_456". With a null or empty list,
                // phoneList stays empty.
                String phoneList = "";
                if (subjects != null && subjects.size() > 0)
                {
                    for (int i = 0; i < subjects.size(); i++)
                    {
                        phoneList += subjects.get(i).getNickname() + "_"
                                + subjects.get(i).getPhoneNumber() + "|";
                    }
                    
                    // The last "|" is always the separator appended after the final entry. This
                    // cuts exactly that one character, even if a name or number contains "|".
                    phoneList = phoneList.substring(0, phoneList.lastIndexOf("|"));
                }
                objJson.put("selranoNo", strSelranoNO);
                objJson.put("compress", "default");
                objJson.put("phoneList", phoneList);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            String requestBody = objJson.toString();
            
            Logger.log(Log.DEBUG, "ravo  ==RecommendParserImpl===requestBody=====" + requestBody);
            
            String httpResult = RestClient.putToMain("ifriendcircle/nominateFriendJson",
                    requestBody);
            
            Logger.log(Log.DEBUG, "ravo  ==RecommendParserImpl===\"/ifriendcircle/nominateFriendJson\"====");
            
            Logger.log(Log.DEBUG, "ravo  ==RecommendParserImpl===content=====" + httpResult);
            
            return parseRecommendList(httpResult);
            
        }
        catch (HttpHostConnectException e)
        {
            // HttpHostConnectException is a subclass of IOException, so it has to be caught before
            // the general IOException handler. It maps to the same code as the generic branch
            // there.
            listener.onError(1002, null);
            e.printStackTrace();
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
        }
        // Reached only after an I/O failure. Other runtime exceptions are not caught here and
        // reach the caller.
        return null;
    }
    
}
