package com.dortara.SelranoRTCEngine.util;

public interface Logger {
    void onLogMessage(Logger.Level level, String component, String message);

    Logger.Level getLogLevel();

    /**
     * Order matters. SelranoLogger compares ordinals and maps 0 to 3 to Log calls. NONE is last, so
     * setting it suppresses every other level.
     */
    public static enum Level {
        DEBUG,
        INFO,
        WARN,
        ERROR,
        NONE
    }
}
