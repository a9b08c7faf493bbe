// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served): keeps the application context for loading icons.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context appContext;

    public static void setAgreePrivacy(Context context, boolean agree) {
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The stand-in's own: the context given to initialize, where icons are loaded from. */
    public static Context getContext() {
        return appContext;
    }
}
