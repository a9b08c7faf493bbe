/*
 * Holds the process-wide log level and component filter, and hands out LogWrapper objects backed
 * by a new SelranoLogger. Each wrapper captures the level and filter at the moment getLogWrapper
 * is called. So setLogLevel and setComponents affect only wrappers made afterwards. A wrapper kept
 * in a static field, as in DevBeep, keeps the level in force when its class was initialised.
 */
package com.dortara.SelranoRTCEngine.util;

import java.util.List;

public class LogUtil {
    public static List<String> components;
    public static Logger logger;
    public static Logger.Level logLevel;
    static {
        logLevel = getLevel("debug");

    }
    public static void setLogLevel(Logger.Level logLevel) {
        LogUtil.logLevel = logLevel;
    }

    public static void setComponents(List<String> components) {
        LogUtil.components = components;
    }

    public static LogWrapper getLogWrapper(String tag) {
        return new LogWrapper(new SelranoLogger(logLevel, components), tag);
    }

    /**
     * Maps a level name to a Logger.Level. An unknown name falls back to DEBUG.
     */
    private static Logger.Level getLevel(String level) {
        Logger.Level logLevel;
        switch (level) {
            case "debug":
                logLevel = Logger.Level.DEBUG;
                break;
            case "info":
                logLevel = Logger.Level.INFO;
                break;
            case "warn":
                logLevel = Logger.Level.WARN;
                break;
            case "error":
                logLevel = Logger.Level.ERROR;
                break;
            case "none":
                logLevel = Logger.Level.NONE;
                break;
            default:
                logLevel = Logger.Level.DEBUG;
        }
        return logLevel;
    }
}
