package com.raltarel.civetphone.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.model2.DownloadTaskInfo;
import app.store.DownloadInfoDao;

/** The app downloads of the download list (down_load_info, see DownloadInfoDao). */
public class DownloadManager {

    public static DownloadManager instance;
    public Context context;

    public DownloadManager(Context context) {
        this.context = context;
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** All stored downloads (finished or not). */
    public List<DownloadTaskInfo> getDownloads() {
        return DownloadInfoDao.getInstance(context).getDownloadInfos();
    }

    /** The stored downloads that are complete. */
    public List<DownloadTaskInfo> getFinishedDownloads() {
        List<DownloadTaskInfo> finished = new ArrayList<DownloadTaskInfo>();
        for (DownloadTaskInfo info : getDownloads()) {
            if (info.getId() > 0 && info.getLevel() >= info.getId()) {
                finished.add(info);
            }
        }
        return finished;
    }
}
