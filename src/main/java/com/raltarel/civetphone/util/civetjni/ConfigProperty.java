/*
 * Resolves server hosts, ports and URLs for a numeric environment code, preferring a JSON file in
 * the app's files directory and falling back to a JSON table returned by the SelranoJni native
 * library. Each resolve method asks readLocalJsonValue for its key and, when that yields null,
 * calls readNativeJsonValue with the environment code; otherwise it reads the local file a second
 * time and returns that value. readLocalJsonValue decodes the file text before parsing it, and in
 * one branch rewrites the file through saveLocalJson.
 */
package com.raltarel.civetphone.util.civetjni;

import android.text.TextUtils;
import android.util.Log;

import com.raltarel.civetphone.app.AppContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import util.AesCrypto;
import util.StringUtil;

import selrano.config.AppConstant;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigProperty {
    
    static {
        // Runs once when the class is initialized; if the library cannot be loaded, initialization
        // fails with UnsatisfiedLinkError and none of these methods can be used.
        System.loadLibrary("SelranoJni");
    }

    public static String resolveFdfsHost(int environment) {
        String fdfsHost;
        // A local null (no file, failed decoding or missing key) sends the lookup to the native
        // table; a non-null local value is read and decoded again to return it, so each local hit
        // costs two file reads.
        if (readLocalJsonValue("File_Host")== null){
            Logger.log(Log.DEBUG, "do====getFDFSHostNotNative from native");
            fdfsHost = readNativeJsonValue(environment,"File_Host");
        } else {
            Logger.log(Log.DEBUG, "do====getFDFSHostNotNative from json");
            fdfsHost = readLocalJsonValue("File_Host");
        }
        
        return fdfsHost;
    }
   
    /**
     * Reads filesDir/environment_json.txt, decodes it and returns the string under key, or null
     * when the file is absent, decoding leaves empty text, the text is not a JSON object, or the
     * key is missing. I/O and decoding failures are printed or logged and end in null rather than
     * being thrown.
     */
    public static String readLocalJsonValue( String key){
        String returnResult=null;
        String path=AppContext.getAppContext().getFilesDir().getPath()+File.separator+"environment_json.txt";
        Logger.log(Log.DEBUG, "do====ConfigProperty.getServerHostNotNative path :"+path);
        File file=new File(path);
        if(file.exists()){
            Logger.log(Log.DEBUG, "do====ConfigProperty.getLocalJsonValue file exists :"+path);
            BufferedReader reader=null;
            StringBuilder sb=new StringBuilder();
            try {
                String line="";
                FileReader fileReader=new FileReader(file);
                reader= new BufferedReader(fileReader);
                // Lines are joined with no separator, so the decoders receive the file content
                // without its line breaks.
                while ((line =reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.log(Log.DEBUG, "do====ConfigProperty.getServerHostNotNative string:"+sb.toString());
            try {
                String string_after="";
                try {
                    // First attempt: the whole text goes through StringUtil.encryptBlowfish, and a
                    // non-null result is taken as the JSON text.
                    string_after=StringUtil.encryptBlowfish(sb.toString());
                    Logger.log(Log.DEBUG,
                            "do==Test-Test4==DecryptPwd==ConfigProperty==Blowfish=======trueResult==" + string_after);
                    // Only on a null result is the text passed to AesCrypto.decrypt; that
                    // decrypted text becomes the JSON to parse, and its StringUtil.decryptBlowfish
                    // form is written over the file by saveLocalJson.
                    if (string_after == null) {
                        string_after = AesCrypto.decrypt(sb.toString());
                        Logger.log(Log.DEBUG,
                                "do==Test-Test5==DecryptPwd==ConfigProperty==AES=======trueResult==" + string_after);
                        saveLocalJson(StringUtil.decryptBlowfish(string_after));
                        Logger.log(Log.DEBUG,
                                "do==Test-Test6==DecryptPwd==ConfigProperty==Blowfish=======trueResult==" + string_after);
                    }
                }catch (Exception e){
                    // Any exception in either decoding step lands here, and string_after keeps its
                    // last assigned value: empty text if encryptBlowfish threw, null if
                    // AesCrypto.decrypt threw, or the AES result if the write-back step threw.
                    Logger.log(Log.DEBUG, "do====ConfigProperty.getServerHostNotNative string e:" + e.toString());
                    e.printStackTrace();
                }
                Logger.log(Log.DEBUG, "do====ConfigProperty.getServerHostNotNative string after:"+string_after);
                // TextUtils.isEmpty counts both null and empty text as empty, so either leaves
                // returnResult null and the callers fall back to the native table.
                if(!TextUtils.isEmpty(string_after)) {
                    JSONObject jsonObject = new JSONObject(string_after);
                    // XMPP_Port is read as a number and turned back into decimal text, e.g. 5222
                    // becomes "5222", which resolveXmppPort then parses; every other key is read
                    // as a string.
                    if (key.equals("XMPP_Port")) {
                        returnResult = "" + jsonObject.getInt("XMPP_Port");
                    } else {
                        returnResult = jsonObject.getString(key);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.log(Log.DEBUG, "do====ConfigProperty.getServerHostNotNative returnResult :"+returnResult);
        }
        return returnResult;
    }
    public static String resolveMallHost(int environment) {
        String mallHost;
        if (readLocalJsonValue("Mall_Host")== null){
            Logger.log(Log.DEBUG, "do====getMallServerHostNotNative from native");
            mallHost = readNativeJsonValue(environment,"Mall_Host");
        } else {
            Logger.log(Log.DEBUG, "do====getMallServerHostNotNative from json");
            mallHost = readLocalJsonValue("Mall_Host");
        }
        
        return mallHost;
    }
    /**
     * Parses the getSelranoEnv JSON, picks the entry for the environment code, parses that entry's
     * text as a second JSON object and returns its string under key. Codes map as 1 public, 2 ite,
     * 3 internal, 13 oye, 14 guodong, 15 tpp.
     */
    public static String readNativeJsonValue(int environment, String key) {
        String jsonContent = getSelranoEnv();
        Logger.log(Log.DEBUG, "do====getNativeJsonValue =jsonContent= " + jsonContent);
        String value = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonContent);
            String info = "";
            if (environment == 1) {
                info = jsonObject.getString("public");
            }
            if (environment == 2) {
                info = jsonObject.getString("ite");
            }
            if (environment == 3) {
                info = jsonObject.getString("internal");
            }
            if(environment==13){
                info = jsonObject.getString("oye");
            }
            if(environment==14){
                info = jsonObject.getString("guodong");
            }
            if(environment==15){
                info = jsonObject.getString("tpp");
            }
            Logger.log(Log.DEBUG, "do====getNativeJsonValue =info= " + info);
            // Any other code leaves info empty, and parsing empty text throws JSONException, so
            // the method returns null; a missing environment entry or key ends the same way.
            jsonObject = new JSONObject(info);
            value = jsonObject.getString(key);
            // getString runs a second time here only for the log line; value already holds the
            // result.
            Logger.log(Log.DEBUG, "do====getNativeJsonValue =value= " + jsonObject.getString(key));
            return value;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String resolveOaHost(int environment) {
        String oaHost;
        if (readLocalJsonValue("OA_Host")== null){
            Logger.log(Log.DEBUG, "do====getOAHostNotNative from native");
            oaHost = readNativeJsonValue(environment,"OA_Host");
        } else {
            Logger.log(Log.DEBUG, "do====getOAHostNotNative from json");
            oaHost = readLocalJsonValue("OA_Host");
        }
        
        return oaHost;
    }

    public static String resolveWebServiceHost(int environment) {
         String serverHost;
        if (readLocalJsonValue("WebService_Host")== null){
            Logger.log(Log.DEBUG, "do====ConfigProperty.getServerHostNotNative .from native ");
            serverHost = readNativeJsonValue(environment,"WebService_Host");
       } else {
            Logger.log(Log.DEBUG, "do====ConfigProperty.getServerHostNotNative .from json ");
            serverHost = readLocalJsonValue("WebService_Host");
       }
         return serverHost;
    }

    public static String resolveSignHost(int environment) {
        String signHost;
        if (readLocalJsonValue("Sign_Host")== null){
            Logger.log(Log.DEBUG, "do====getSignHostNotNative from native");
            signHost = readNativeJsonValue(environment,"Sign_Host");
        } else {
            Logger.log(Log.DEBUG, "do====getSignHostNotNative from json");
            signHost = readLocalJsonValue("Sign_Host");
        }
        
       return signHost;
    }

    public static String resolveSubscribeHost(int environment) {
        String subscribeHost;
        if (readLocalJsonValue("Subscribe_Host")== null){
            Logger.log(Log.DEBUG, "do====getSubscribeHost from native");
            subscribeHost = readNativeJsonValue(environment,"Subscribe_Host");
        } else {
            Logger.log(Log.DEBUG, "do====getSubscribeHost from json");
            subscribeHost = readLocalJsonValue("Subscribe_Host");
        }
        return subscribeHost;
    }

    /**
     * Unlike the other resolvers this one takes no parameter: the native branch uses the
     * environment stored in AppContext.ConfigEnvType. Both branches put AppConstant.selranoBaseUrl
     * in front of the interface path.
     */
    public static String resolveWsUrl() {
        String wsUrl;
        if (readLocalJsonValue("WebService_Interface")== null){
            Logger.log(Log.DEBUG, "do====ConfigProperty.getWSURL .from native ");
            String baseUrl = readNativeJsonValue(AppContext.ConfigEnvType, "WebService_Interface");
            // Only the native value gets a trailing slash when it lacks one, e.g. "ws" becomes
            // "ws/"; the local value is appended exactly as stored.
            if (baseUrl != null && !baseUrl.endsWith("/")) {
                baseUrl += "/";
            }
            wsUrl = AppConstant.selranoBaseUrl + baseUrl;
        } else {
            Logger.log(Log.DEBUG, "do====ConfigProperty.getWSURL .from json ");
            wsUrl =AppConstant.selranoBaseUrl + readLocalJsonValue("WebService_Interface");
        }
        return wsUrl;  
    }

    /**
     * A native-only form of resolveWsUrl for an explicit environment code. It returns the
     * interface path without the base URL prefix, adding a trailing slash when one is missing, or
     * null when the native lookup fails.
     */
    public static String resolveNativeWsUrl(int env) {
        String baseUrl;
        Logger.log(Log.DEBUG, "do====ConfigProperty.getWSURL .from native ");
        baseUrl = readNativeJsonValue(env, "WebService_Interface");
        if (baseUrl != null && !baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
                return baseUrl;
    }

    public static String resolveWebSelranoHost(int environment) {
        String webSelranoServerHost;
        if (readLocalJsonValue("SelranoWeb_Host")== null){
            Logger.log(Log.DEBUG, "do====getWebSelranoServerHostNotNative from native");
            webSelranoServerHost = readNativeJsonValue(environment,"SelranoWeb_Host");
        } else {
            Logger.log(Log.DEBUG, "do====getWebSelranoServerHostNotNative from json");
            webSelranoServerHost = readLocalJsonValue("SelranoWeb_Host");
        }
        
        return webSelranoServerHost;
    }

    /**
     * Integer.parseInt throws NumberFormatException when the chosen source yields null or
     * non-numeric text, so a missing native XMPP_Port surfaces as that exception rather than as a
     * default port.
     */
    public static int resolveXmppPort(int environment) {
        int xmppPort;
        if (readLocalJsonValue("XMPP_Port")== null){
            Logger.log(Log.DEBUG, "do====getXMPPPortNotNative from native");
            xmppPort = Integer.parseInt(readNativeJsonValue(environment,"XMPP_Port"));
        } else {
            Logger.log(Log.DEBUG, "do====getXMPPPortNotNative from json");
            xmppPort = Integer.parseInt(readLocalJsonValue("XMPP_Port"));
        }
        
        return xmppPort;
    }

    public static String resolveXmppDomain(int environment) {
        String xmppServerName;
        if (readLocalJsonValue("XMPP_Domain")== null){
            Logger.log(Log.DEBUG, "do====getXMPPServerNameNotNative from native");
            xmppServerName = readNativeJsonValue(environment,"XMPP_Domain");
        } else {
            Logger.log(Log.DEBUG, "do====getXMPPServerNameNotNative from json");
            xmppServerName = readLocalJsonValue("XMPP_Domain");
        }
        
        return xmppServerName;
    }

    public static String resolveXmppHost(int environment) {
        String hostName;
        if (readLocalJsonValue("XMPP_Host")== null){
            Logger.log(Log.DEBUG, "do====ConfigProperty.getXmppHostNameNotNative .from native ");
            hostName= readNativeJsonValue(environment, "XMPP_Host");
        } else {
            Logger.log(Log.DEBUG, "do====ConfigProperty.getXmppHostNameNotNative .from json ");
            hostName= readLocalJsonValue("XMPP_Host");
        }
        return hostName;
    }
    
    /**
     * These are implemented in the SelranoJni library loaded by the static initializer. Of them,
     * this class calls only getSelranoEnv, and each of the others takes an environment code.
     */
    public static native String getSDKKey(int environment);
    public static native String getFDFSHost(int environment);
    public static native String getMallServerHost(int environment);
    public static native String getServerHost(int environment);
    public static native String getInternalServerHost(int environment);
    public static native int getStateCloseorOpenHometown(int environment);
    /**
     * 与FQQ加密的Key。
     * */
    public static native String getSelranoFQQEncryptKey(int environment);

    public static native String getSelranoKey(int environment);

    public static native String getSelranoAESKey(int environment);

    public static native String getSelranoMallPassword(int environment);

    public static native String getSelranoZSFEncryptKey(int environment);

    public static native String getSelranoBlowfishKey(int environment);

    public static native String getSelranoZSFDes(int environment);

    public static native String getSelranoZSFWs(int environment);

    public static native String getMallHostName(int environment);

    public static native String getXMPPHostName(int environment);

    public static native String getWebSelranoServerHost(int environment);

    public static native String getXMPPServerName(int environment);

    public static native String getSubServerHost(int environment);

    /**
     * Returns the JSON text that readNativeJsonValue parses: one entry per environment name, each
     * read as text and parsed as a second object of keys.
     */
    public static native String getSelranoEnv();

    /** The web service URL under its short name (see resolveWsUrl). */
    public static String i() {
        return resolveWsUrl();
    }
    
    /**
     * Creates filesDir/environment_json.txt if needed and replaces its whole content with
     * jsonContent, since FileOutputStream opens without append and truncates earlier content.
     * Failures are printed, not thrown, so a caller cannot tell whether the write happened.
     */
    public static void saveLocalJson(String jsonContent){
        // This is the same path readLocalJsonValue reads, so its next call sees this content.
        String path=AppContext.getAppContext().getFilesDir()+ File.separator+"environment_json.txt";
       Logger.log(Log.DEBUG, "do====ConfigProperty.save.path:"+path);
        File file=new File(path);
        if(!file.exists()) {
           
            try {
                // A failed create is only printed; the FileOutputStream below also creates a
                // missing file, so the write can still succeed.
                boolean isCreated=file.createNewFile();
                Logger.log(Log.DEBUG, "do====ConfigProperty.writeToFile createNewFile :"+isCreated);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            Logger.log(Log.DEBUG, "do====ConfigProperty.writeToFile file exists true");
        }
        FileOutputStream fos = null;
        try {
            fos= new FileOutputStream(file);
            // getBytes uses the platform default charset, which on Android is UTF-8.
            fos.write(jsonContent.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            // fos stays null when opening failed, so close is attempted only on a stream that was
            // opened.
            if(fos!=null){
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
