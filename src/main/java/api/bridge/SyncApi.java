/*
 * Checks for the latest app version through ObjectFactory's version service, and downloads a
 * package on a background thread. The download reports through a Handler and uses the Context
 * stored at construction.
 */
package api.bridge;

import android.content.Context;
import android.os.Handler;

import app.api.CallbackSource;
import app.api.ObjectFactory;
import app.download.ApkDownloader;
import app.model2.ModuleInfo;

public class SyncApi {
    public Context context = null;
    public SyncApi(Context context){
        this.context = context;
    }
    public void downloadApk(Handler handler, String fileName, String apkUrl){
        // Each call starts a new Thread and keeps no reference to it. Two calls run two downloads
        // at once, and the caller hears back only through the handler.
        new Thread(new ApkDownloader(context, handler, fileName, apkUrl)).start();
    }
    public ModuleInfo getLatestVersion(CallbackSource.ResultListener listener, String query){
        return ObjectFactory.versionService(listener).getLatestVersion(query);
    }

    /** The latest app version's information. */

    public ModuleInfo getApkInfo(CallbackSource.ResultListener listener, String query) {

        // Identical to getLatestVersion.
        return ObjectFactory.versionService(listener).getLatestVersion(query);

    }

    /** Downloads the app package in the background, reporting to the handler. */

    public void downloadFile(Handler handler, String apkUrl, String fileName) {

        // downloadFile takes the URL before the file name, but downloadApk takes the file name
        // first. The order is switched here.
        downloadApk(handler, fileName, apkUrl);

    }
}
