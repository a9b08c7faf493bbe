/*
 * A Logger that writes to android.util.Log, using the component as the log tag. A message passes
 * when its level is at or above the threshold given at construction and, if a component filter was
 * given, its component is in that filter. A passing message is sent to Log.d, Log.i, Log.w or
 * Log.e according to the level's ordinal.
 */
package com.dortara.SelranoRTCEngine.util;

import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelranoLogger implements Logger {
    private final Level logLevel;
    private final Set componentFilter;

    public void onLogMessage(Level level, String component, String message) {
        if (this.shouldLog(level, component)) {
            // The cases follow Level's declaration order, DEBUG to ERROR. A message logged at NONE
            // passes the level check for any threshold, reaches the default and throws.
            switch (level.ordinal()) {
                case 0:
                    this.debug(component, message);
                    break;
                case 1:
                    this.info(component, message);
                    break;
                case 2:
                    this.warn(component, message);
                    break;
                case 3:
                    this.error(component, message);
                    break;
                default:
                    throw new RuntimeException("Should not reach here!");
            }
        }

    }

    /**
     * A null or empty list means no filter, so every component passes. Otherwise the list is
     * copied into a set for the contains checks.
     */
    public SelranoLogger(Level logLevel, List componentFilter) {
        if (componentFilter != null && componentFilter.size() != 0) {
            this.componentFilter = new HashSet(componentFilter);
        } else {
            this.componentFilter = null;
        }

        this.logLevel = logLevel;
    }

    public Level getLogLevel() {
        return this.logLevel;
    }

    /**
     * With a WARN threshold, WARN and ERROR pass while DEBUG and INFO are dropped. With a NONE
     * threshold, only NONE itself passes.
     */
    protected boolean shouldLog(Level level, String component) {
        if (level.ordinal() >= this.logLevel.ordinal() && (this.componentFilter == null || this.componentFilter.contains(component))) {
            return true;
        } else {
            return false;
        }
    }

    public void error(String component, String message) {
        Log.e(component, message);
    }

    public void warn(String component, String message) {
        Log.w(component, message);
    }

    public void debug(String component, String message) {
        Log.d(component, message);
    }

    public void info(String component, String message) {
        Log.i(component, message);
    }
}
