/*
 * Holds the app's server addresses, storage paths and preference keys as static fields, set when
 * the class loads. Each host comes from ConfigProperty for the current AppContext.ConfigEnvType.
 * The URLs after the hosts are joined from them in declaration order, so a field can only read
 * values declared above it. resetEnvironment later re-resolves the non-final hosts and their
 * aliases for the environment type set at that moment. Final URLs built from those hosts keep
 * their class-load values. Loading the class needs AppContext.getAppContext() to return a context
 * already, because resources, the files dir and preferences are read through it.
 */
package selrano.config;

import android.content.SharedPreferences;
import android.os.Environment;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import java.io.File;

import logging.LOG;

public class AppConstant {

	/**
	 * Begins with File.separator, so it can be joined onto a directory path without adding another
	 * separator.
	 */
	public static final String rootFolderName = File.separator+"iSelrano Android ver6.1JS ver1.0";

	/**
	 * Read from the string resources once, when the class loads; being final, it keeps that text
	 * afterwards.
	 */
	public static final String connectionFailedText = AppContext.getAppContext().getResources().getString(R.string.connection_failed);

	/***
	 * 后台服务器地址
	 */
	public static final String internalServerHost = ConfigProperty.getInternalServerHost(AppContext.ConfigEnvType);

	/**
	 * Left non-final like the other resolved hosts below, because resetEnvironment reassigns it.
	 */
	public static String selranoBaseUrl = ConfigProperty.resolveWebServiceHost(AppContext.ConfigEnvType);

	public static String apiBaseUrl = ConfigProperty.resolveSubscribeHost(AppContext.ConfigEnvType);

    public static String configF = ConfigProperty.resolveFdfsHost(AppContext.ConfigEnvType);

    public static String xmppServerName = ConfigProperty.resolveXmppDomain(AppContext.ConfigEnvType);

	/**
	 * 服务器地址
	 */
	public static String mediaHost = ConfigProperty.resolveXmppHost(AppContext.ConfigEnvType);

	public static String webBaseUrl = ConfigProperty.resolveMallHost(AppContext.ConfigEnvType);

	// 只调用，不保存结果
	static {
		ConfigProperty.resolveOaHost(AppContext.ConfigEnvType);
	}

	public static String productBaseUrl = ConfigProperty.resolveSignHost(AppContext.ConfigEnvType);

	static {
		ConfigProperty.getMallHostName(AppContext.ConfigEnvType);
	}

	public static String secondaryHost = ConfigProperty.resolveWebSelranoHost(AppContext.ConfigEnvType);

	public static final String hometownState = String.valueOf(ConfigProperty.getStateCloseorOpenHometown(AppContext.ConfigEnvType));

	/**
	 * Unlike the other hosts, this one is resolved without the environment type.
	 */
	public static String webServiceUrl = ConfigProperty.resolveWsUrl();

	/**
	 * Joined from apiBaseUrl's class-load value: a base B gives B + "Interface/". Being final, it
	 * is not rebuilt when resetEnvironment changes apiBaseUrl. The same holds for apiRestUrl,
	 * homeDownUrl and the other final URLs below.
	 */
	public static final String interfaceUrl = apiBaseUrl+"Interface/";

	// 拼接结果不保存
	static {
		new StringBuilder().append(apiBaseUrl).append("open/");
		new StringBuilder().append(selranoBaseUrl).append("selrano/upload");
		new StringBuilder().append(selranoBaseUrl).append("chatfile/");
	}

	public static final String apiRestUrl = webBaseUrl +"selrano2016/api/rest/";

	static {
		new StringBuilder().append(webServiceUrl).append("uploadfile");
		new StringBuilder().append(webServiceUrl).append("uploadSelranoLog");
	}

	public static final String homeDownUrl = apiBaseUrl + "Home/Down";

	/**
	 * externalFilesPath and appFilesPath both come from getExternalFilesDir(null), the app's own
	 * external files dir, so the two hold the same path.
	 */
	public final static String  externalFilesPath =  AppContext.getAppContext().getExternalFilesDir(null).getPath() ;// 内存卡路径
	
	public final static String  appFilesPath =  AppContext.getAppContext().getExternalFilesDir(null).getPath() ;// 内存卡路径
	
	/**
	 * This is the shared external storage root, not the app-specific dir above.
	 */
	public final static String  externalStoragePath =  Environment.getExternalStorageDirectory().toString() ;//外存路径

	/** Other names of the paths above: app data root, and the external storage (sdcard) root. */
	public final static String DATA_ROOT = appFilesPath, IMAGE_ROOT = appFilesPath, imageRootPath = appFilesPath, rootPath = appFilesPath;
	/**
	 * storageRootPath takes the app files path, not the sdcard root that the other two names on
	 * this line take.
	 */
	public final static String SDCARD_ROOT = externalStoragePath, SDCARD_PATH = externalStoragePath, storageRootPath = externalFilesPath;

	/** The file server (images, uploads) and the XMPP domain under the names their callers use. */
	public static String fileServerUrl = configF, imageServerAddress = configF, fileServerHost = configF, serverUrl = configF;
	/**
	 * These aliases copy the values at class load. They do not follow later changes, so
	 * resetEnvironment has to reassign them itself.
	 */
	public static String DOMAIN = xmppServerName, SERVER_DOMAIN = xmppServerName, serverDomain = xmppServerName;
	public static String MALL_BASE_URL = webBaseUrl, MEDIA_BASE_URL = selranoBaseUrl;
	public static final boolean DEBUG_XMPP = false;

	/**
	 * 录音文件路径
	 */
	public static final String recordStoragePath =
			AppContext.getAppContext().getExternalFilesDir(null).getPath()
					+ "/.Selrano/CEORecord_net/";

	/**
	 * Ends with File.separator, so a file name can be appended directly.
	 */
	public static final String scopeStorageTempFilesPath = externalFilesPath + File.separator + ".SELRANO"+File.separator+"scopeStorageTempFiles"+File.separator;

	/**
	 * log文件存放的路径
	 */
	public static final String logFolderPath;
	static{
			// Must stay below appFilesPath, which it reads. With "/" as separator and a files path
			// of "/data/files", it gives "/data/files/.SELRANO/log/".
			logFolderPath = AppConstant.appFilesPath+File.separator+".SELRANO"+File.separator+"log"+File.separator;
	}

	/**
	 * 活动详情url
	 */
	public final static String  activityDetailsUrl =  webBaseUrl + "selrano2016"+File.separator+"index.php"+File.separator+"activity-details";

	/**
	 * XMPP@域名
	 */
	public static final String xmppAtDomain = "@"+xmppServerName;
	/**
	 * 选择的服务器
	 */
	public static String selectedServer = null;

	public static String normalTypeName = "Normal";
	public static String vcardTypeName = "Vcard";
	public static String qrcodeTypeName = "Qrcode";
	public static String jsTypeName = "Js";
	
	public static String showOaEditNavKey = "is_show_oa_edit_nav";
	
	public static String changeDb67Key = "is_change_db_67";

	public static String changeDb69Key = "IS_CHANGE_DB_69";
	
	/**
	 * 文件迁移
	 */
	public static String moveUserDataKey = "isMoveUserData";
	
	public static boolean resetDone = false;
	
	public final static int[] imageSizes = { 150, 200 };

	/**
	 * 服务器系统提示发送者
	 */
	public static String securityAlertJid="securityalert@ecomopenfire";
	/**
	 * 解锁行为
	 */
	public static String unlockAction="unlock";
	
	/**
	 * {0} stays literally in the string. With selranoBaseUrl B it reads B + "emoji/{0}.gif" until
	 * a caller fills the slot.
	 */
	public static final String emojiGifUrlPattern = selranoBaseUrl + "emoji/{0}.gif";
	public static final String selranoOAFolderUrl = selranoBaseUrl + "selranoOA/";
	/***
	 * oauth认证地址
	 */
	public static String oauthRedirectUrl = "https://oauth.example/Open/oauth/"
			+ "?appid=YOUR_APP_ID"
			+ "&redirect_uri=http%3a%2f%2fportal.example%2fFxTokenWeb%2fapi%2fChannelRegister";

	// the settings file points the token's sign-up at another server, as it does the hosts above
	static {
		// Static initializers run in textual order, so this block runs after the field's default
		// is assigned. Placed above the declaration, the default would overwrite the value read
		// from the file.
		String oauthUrl = ConfigProperty.readLocalJsonValue("OAuth_Url");
		// A null read keeps the default URL.
		if (oauthUrl != null) {
			oauthRedirectUrl = oauthUrl;
		}
	}
	/**获取当前系统时间*/
	public static String fxTokenTimeUrl = selranoBaseUrl+ "FxTokenWeb/Time/";

	static {
		new StringBuilder().append(productBaseUrl).append("product/mongodbws");
	}

	public static final String weatherPageUrl = productBaseUrl+"product/civetoa/weather.html";
	public static final String zodiacPageUrl = productBaseUrl+"product/civetoa/zodiac.html";

	static {
		new StringBuilder().append(productBaseUrl).append("publish/mail/index.htm?type=add&folder=&uid=&userinfo=&preurl=&fileId=");
	}
	
	/**
	 * Call this after AppContext.ConfigEnvType changes. Any value read from these fields before
	 * the call stays old in whatever holds it.
	 */
	public static void resetEnvironment(){
		selranoBaseUrl = ConfigProperty.resolveWebServiceHost(AppContext.ConfigEnvType);
		mediaHost = ConfigProperty.resolveXmppHost(AppContext.ConfigEnvType);
		webServiceUrl = ConfigProperty.resolveWsUrl();
		// Logs at level 3 the stored value and then the result of a second resolveWsUrl() call.
		if (true) LOG.log(3, "do====Constant.resetEnvironment:WS_URL:"+webServiceUrl);
		if (true) LOG.log(3, "do====Constant.resetEnvironment:WS_URL:"+ConfigProperty.resolveWsUrl());
	    apiBaseUrl = ConfigProperty.resolveSubscribeHost(AppContext.ConfigEnvType);
        configF = ConfigProperty.resolveFdfsHost(AppContext.ConfigEnvType);
	 	secondaryHost = ConfigProperty.resolveWebSelranoHost(AppContext.ConfigEnvType);
		webBaseUrl = ConfigProperty.resolveMallHost(AppContext.ConfigEnvType);
        ConfigProperty.resolveOaHost(AppContext.ConfigEnvType);
		productBaseUrl = ConfigProperty.resolveSignHost(AppContext.ConfigEnvType);
        xmppServerName = ConfigProperty.resolveXmppDomain(AppContext.ConfigEnvType);
        // Chained assignment gives each file-server alias the new configF. Each alias copied the
        // old value at class load and would otherwise keep it.
        fileServerUrl = imageServerAddress = fileServerHost = serverUrl = configF;
        DOMAIN = SERVER_DOMAIN = serverDomain = xmppServerName;
        MALL_BASE_URL = webBaseUrl;
        MEDIA_BASE_URL = selranoBaseUrl;

        // The mode 2+2 is 4, the value of Context.MODE_MULTI_PROCESS. The port is stored in the
        // "fsc_login_set" preferences.
        SharedPreferences startUp = AppContext.getAppContext().getSharedPreferences("fsc_login_set", 2+2);
		if(startUp!=null){
			// commit() writes synchronously on the calling thread, and its boolean result is not
			// checked.
			startUp.edit().putInt("xmpp_port",ConfigProperty.resolveXmppPort(AppContext.ConfigEnvType)).commit();
		}
	}

	public static enum ChatType {
		single,subscribe,conference,brocast,meeting
	}

	public static enum ComparisonMode {
		upper,equal,under,group
	}
}
