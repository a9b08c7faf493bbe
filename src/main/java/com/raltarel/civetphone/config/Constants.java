package com.raltarel.civetphone.config;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import app.util.ImageUtils;
import selrano.config.AppConstant;

/** Keys, domain and folders under the names the mood and password screens use. */
public class Constants {
	public static final String DOMAIN = AppConstant.xmppServerName;
	/** Appended to an account to make the mood service's user id. */
	public static final String USER_SUFFIX = "@" + AppConstant.xmppServerName;
	public static final String chatImgDir = ImageUtils.chatImgDir;
	public static final String ACCOUNT_KEY = AppConfig.ACCOUNT_KEY;
	public static final String ENCODE_KEY = ConfigProperty.getSelranoFQQEncryptKey(AppContext.ConfigEnvType);
}
