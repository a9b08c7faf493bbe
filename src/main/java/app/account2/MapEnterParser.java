/*
 * Joins a shared-location session by sending the user's position to the server and reading back
 * the other participants' positions as MapLocation objects. enterSharedLocation builds the JSON
 * body, sends it through RestClient.putToMain and hands the reply to parseEnterResult. An I/O
 * failure is reported to the listener by exception type and returns null. A reply that is not a
 * success or cannot be parsed gives a list instead, possibly empty, so callers can tell the two
 * cases apart.
 */
package app.account2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.util.Log;

import app.api.CallbackSource.ResultListener;
import app.api.DefaultResultListener;
import app.api.NearbyApi;
import app.download.RestClient;
import location.MapLocation;
import logging.Logger;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
  * http逻辑处理类:加入共享   
  * 获取当前存储在服务器上其他用户的新位置(经度、纬度)
  */ 
public class MapEnterParser implements NearbyApi
{
    /**
     * Used by the I/O error branch. setListener stores a DefaultResultListener when it is passed
     * null.
     */
    public ResultListener listener;
    
    
    @Override
    public List<MapLocation> enterSharedLocation(String selranoJid, double longitude, double latitude,
            String confId)
    {
        try
        {
            JSONObject objJson = new JSONObject();
            // A put that throws, such as one for a NaN or infinite coordinate, is only logged. The
            // keys after it are left out of the body.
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
                    "qeeeee-----MapEnterParserImpl----requestBody:" + requestBody);
            
            String httpResult = RestClient.putToMain("location/sharedLocationTemp/", requestBody);
            
            return parseEnterResult(httpResult);
            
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
        
        return null;
    }
    
    @Override
    public void setListener(ResultListener listener)
    {
        if (listener != null)
            this.listener = listener;
        else
            this.listener = new DefaultResultListener();
    }
    
    public final List<MapLocation> parseEnterResult(String httpResult)
    {
        // Created before parsing, so the method never returns null. It stays empty for a non-200
        // code and for a reply that fails before the loop.
        List<MapLocation> myLocations = new ArrayList<MapLocation>();
        MapLocation maplocation = null;
        try
        {
            JSONObject objJson = new JSONObject(httpResult);
            // 获得resultCode
            int resultCode = objJson.getInt("resultCode");
            
            Logger.log(Log.DEBUG, "MapEnterParserImpl.parserEnter----resultCode:" + resultCode);
            switch (resultCode)
            {
                case 200:
                    Logger.log(Log.DEBUG, "MapEnterParserImpl.parserEnter----results:" + objJson);
                    
                    // A 200 reply must hold a "results" object with a "locations" array. If either
                    // is missing, the getter throws and the empty list is returned.
                    JSONObject objects = objJson.getJSONObject("results");
                    
                    JSONArray dynamicArray = objects.getJSONArray("locations");
                    
                    // Example: locations [{"longitude":1.5,"latitude":2.5,"selranoJID":"a"}]
                    // yields one MapLocation with those values. A failure part way through keeps
                    // the entries already added.
                    for (int i = 0; i < dynamicArray.length(); i++)
                    {
                        // opt returns the raw element, so a non-object entry such as a JSON null
                        // fails the cast. That stops the loop the same way a missing field does.
                        JSONObject results = (JSONObject)dynamicArray.opt(i);
                        maplocation = new MapLocation();
                        
                        // longitude, latitude and selranoJID are all required. A missing or
                        // wrong-typed value ends parsing at this element.
                        double longitude = results.getDouble("longitude");
                        maplocation.setLongitude(longitude);
                        double latitude = results.getDouble("latitude");
                        maplocation.setLatitude(latitude);
                        String selranoJID = results.getString("selranoJID");
                        maplocation.setSelranoJid(selranoJID);
                        myLocations.add(maplocation);
                    }
                    
                    Logger.log(Log.DEBUG,
                            "qeeeee-----MapEnterParserImpl----dynamicArray:" + dynamicArray);
                    
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return myLocations;
    }
}
