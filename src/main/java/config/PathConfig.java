package config;

import selrano.config.AppConstant;

/** The app's storage root; see selrano.config.AppConstant. */
public class PathConfig {
	public static final String basePath = AppConstant.appFilesPath;
}
