package com.raltarel.civetphone.model.bean;

/** An app the user downloaded: its id and the file it was saved to (under FileDirs.appDir). */
public class AppInfo {

    public String appId;

    public String fileName;
}
