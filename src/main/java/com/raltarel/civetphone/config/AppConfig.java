package com.raltarel.civetphone.config;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import selrano.config.AppConstant;

/** Paths, servers and keys under the names the mood, game and profile screens use (see AppConstant). */
public class AppConfig {
	public static final String ROOT_PATH = AppConstant.appFilesPath, basePath = AppConstant.appFilesPath, storagePath = AppConstant.appFilesPath,
			externalFilesPath = AppConstant.externalFilesPath, externalStoragePath = AppConstant.externalStoragePath;
	public static final String cachePath = AppContext.getAppContext().getCacheDir().getPath();
	public static final String FILE_SERVER_URL = AppConstant.fileServerUrl;
	public static final String URL_PREFIX = AppConstant.selranoBaseUrl;
	public static final String serverName = AppConstant.xmppServerName, serverDomain = AppConstant.xmppServerName;
	public static final String ACCOUNT_KEY = ConfigProperty.getSelranoBlowfishKey(AppContext.ConfigEnvType);
	public static final RequestOptions imageOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
			.placeholder(R.drawable.no_image).error(R.drawable.no_image);
}
