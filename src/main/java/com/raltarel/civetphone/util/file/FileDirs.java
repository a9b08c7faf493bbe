package com.raltarel.civetphone.util.file;

import java.io.File;

import selrano.config.AppConstant;

/** Folders of the app's own files: appDir holds the downloaded app packages. */
public class FileDirs {

    public static final String appDir = AppConstant.appFilesPath + File.separator + ".SELRANO" + File.separator + "apk";
}
