// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served): hands navigation to the Baidu map app, which is not on this device, so nothing opens.
package com.baidu.mapapi.navi;

import android.content.Context;

public class BaiduMapNavigation {
    public static void setSupportWebNavi(boolean support) {
    }

    public static boolean openBaiduMapNavi(NaviParaOption option, Context context) {
        return false;
    }

    public static boolean openBaiduMapWalkNavi(NaviParaOption option, Context context) {
        return false;
    }

    public static boolean openBaiduMapBikeNavi(NaviParaOption option, Context context) {
        return false;
    }

    public static void finish(Context context) {
    }
}
