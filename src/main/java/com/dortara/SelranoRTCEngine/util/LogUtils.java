package com.dortara.SelranoRTCEngine.util;

/**
 * Static shortcuts for the engine's log lines, written through LogUtil's wrapper.
 */
public class LogUtils {
    private static final LogWrapper logWrapper = LogUtil.getLogWrapper("SelranoRTCEngine");

    public static void d(String message) {
        logWrapper.debug(message, (Throwable) null);
    }

    public static void e(String message) {
        logWrapper.error(message);
    }
}
