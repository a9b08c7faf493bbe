// Stand-in for the Baidu map SDK's device helper (com.baidu.vi, not served): reads the screen density.
package com.baidu.vi;

import android.content.res.Resources;

public class VDeviceAPI {
    public static float getScreenDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
