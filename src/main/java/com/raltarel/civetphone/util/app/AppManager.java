package com.raltarel.civetphone.util.app;

import android.content.Context;
import android.content.pm.PackageManager;

import com.raltarel.civetphone.model.bean.AppInfo;
import com.raltarel.civetphone.util.file.FileDirs;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The apps' downloads that run (DownloadTask by package), where they are saved, and each app's state. */
public class AppManager {

    public static final Map downloadTasks = new HashMap();

    public static String downloadDir = FileDirs.appDir;

    public static boolean isInstalled(Context context, String pkgName) {
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 2 installed, 1 its file downloaded, 0 neither (not downloaded or still downloading). */
    public static int getAppState(Context context, AppInfo appInfo) {
        if (isInstalled(context, appInfo.pkgName)) {
            return 2;
        }
        return downloadTasks.get(appInfo.pkgName) == null && appInfo.fileName != null
                && new File(downloadDir, appInfo.fileName).exists() ? 1 : 0;
    }
}
