package com.raltarel.civetphone.data.dao;

import android.content.Context;

import com.raltarel.civetphone.model.bean.DownloadRecord;

import app.model2.DownloadTaskInfo;
import app.store.DownloadInfoDao;

/**
 * The downloads of the apps' files by package: the rows of the download list (DownloadInfoDao,
 * code = package, id = total size, level = completed size, title = file, path = folder, remark = address).
 */
public class DownloadRecordDao {

    public static DownloadRecordDao instance;
    public Context context;

    public DownloadRecordDao(Context context) {
        this.context = context;
    }

    public static synchronized DownloadRecordDao getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadRecordDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** The package's download, or null. */
    public DownloadRecord findByPackage(String pkgName) {
        DownloadTaskInfo info = DownloadInfoDao.getInstance(context).getDownloadInfo(pkgName);
        if (info == null) {
            return null;
        }
        DownloadRecord record = new DownloadRecord(pkgName);
        record.totalSize = info.getId();
        record.completeSize = info.getLevel();
        record.fileName = info.getTitle();
        record.saveDir = info.getPath();
        record.downloadPath = info.getRemark();
        return record;
    }

    /** Sets the completed size of the package's download (call getInstance first). */
    public static void updateCompleteSize(String pkgName, int completeSize) {
        DownloadInfoDao.getInstance(instance.context).updateCompleteSize(pkgName, completeSize);
    }
}
