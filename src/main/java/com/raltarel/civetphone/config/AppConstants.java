package com.raltarel.civetphone.config;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import selrano.config.AppConstant;

/**
 * Constants under the names the chat, mood and binding screens use: the XMPP domain and the
 * storage folders of AppConstant, and the keys that ConfigProperty holds for the environment.
 */
public class AppConstants {
	public enum ChatType {
		single, group, conference, subscribe, brocast
	}

	public static final String SERVER_DOMAIN = AppConstant.xmppServerName, DOMAIN = AppConstant.xmppServerName,
			USER_DOMAIN = AppConstant.xmppServerName, JID_DOMAIN = AppConstant.xmppServerName, SERVER_NAME = AppConstant.xmppServerName;
	public static final String APP_ROOT = AppConstant.appFilesPath, ROOT_PATH = AppConstant.appFilesPath, BASE_PATH = AppConstant.appFilesPath,
			storageRoot = AppConstant.appFilesPath;
	public static final String CAMERA_IMAGE_DIR = AppConstant.externalFilesPath, GALLERY_IMAGE_DIR = AppConstant.externalFilesPath;
	/** Where the chat reads back a shot that modifyImageOrientation saved under a folder name (ImageUtils.saveBitmapToFolder: the shared storage). */
	public static final String cameraDir = AppConstant.externalStoragePath, customCameraDir = AppConstant.externalStoragePath;
	public static final String WEB_BASE_URL = AppConstant.productBaseUrl;
	public static final String userAgent = AppConstant.rootFolderName;
	/** "sourcefrom" of screens opened from a chat. */
	public static final String SOURCE_CHAT = "chat", SOURCE_FROM_CHAT = SOURCE_CHAT;

	public static final String SIGN_KEY = ConfigProperty.getSelranoKey(AppContext.ConfigEnvType);
	public static final String ENCRYPT_KEY = ConfigProperty.getSelranoAESKey(AppContext.ConfigEnvType);
	public static final String HASH_KEY = ConfigProperty.getSelranoZSFEncryptKey(AppContext.ConfigEnvType);
	public static final String keySuffix = ConfigProperty.getSelranoZSFDes(AppContext.ConfigEnvType);

	/** The eight mood pictures, default set and female set, by mood index. */
	public static final int[] DEFAULT_MOOD_IMAGES = {R.drawable.mood_0, R.drawable.mood_1, R.drawable.mood_2, R.drawable.mood_3,
			R.drawable.mood_4, R.drawable.mood_5, R.drawable.mood_6, R.drawable.mood_7};
	public static final int[] FEMALE_MOOD_IMAGES = {R.drawable.mood_female_0, R.drawable.mood_female_1, R.drawable.mood_female_2,
			R.drawable.mood_female_3, R.drawable.mood_female_4, R.drawable.mood_female_5, R.drawable.mood_female_6, R.drawable.mood_female_7};
	public static final int[] MOOD_IMAGES = DEFAULT_MOOD_IMAGES, MOOD_FACE_GIFS = DEFAULT_MOOD_IMAGES;
	public static final int[] MOOD_IMAGES_ALT = FEMALE_MOOD_IMAGES, MOOD_FACE_GIFS_ALT = FEMALE_MOOD_IMAGES;
}
