package com.raltarel.civetphone.model.bean;

/** The download of an app's file (see DownloadRecordDao): sizes in bytes, where it comes from and goes to. */
public class DownloadRecord {

    public String pkgName;
    public int completeSize;
    public int totalSize;
    public String fileName;
    public String saveDir;
    public String downloadPath;

    public DownloadRecord(String pkgName) {
        this.pkgName = pkgName;
    }
}
