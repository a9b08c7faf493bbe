package com.raltarel.civetphone.model.bean;

/**
 * An app or game of the game zone and app manager (appType 1 game, 2 app): its id, package, name,
 * icon, introduction, the file it downloads (downloadPrefix + fileName, saved under FileDirs.appDir),
 * the key of its feature pictures and its install state (0 not installed).
 */
public class AppInfo {

    public String appId;

    public String fileName;

    public String pkgName;

    public String appName;

    public int appType;

    public String iconName;

    public String introduction;

    public String downloadPrefix;

    public String featureKey;

    public int installState;
}
