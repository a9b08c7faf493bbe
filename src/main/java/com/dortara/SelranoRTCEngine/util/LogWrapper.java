/*
 * Tags messages with a component name and a prefix, orangeLine by default, and passes them with a
 * level to a Logger. Most methods prepend the prefix and append a stack trace when a Throwable is
 * given. The one-argument error passes the message as given, without the prefix. Debug messages
 * are formatted only when the logger's threshold is DEBUG, so a higher threshold skips that work.
 */
package com.dortara.SelranoRTCEngine.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogWrapper {
    private static final String DEFAULT_PREFIX = "orangeLine";
    private final Logger logger;
    private final String component;
    private final String prefix;

    public LogWrapper(Logger logger, String component) {
        this(logger, component, DEFAULT_PREFIX);
    }

    public LogWrapper(Logger logger, String component, String prefix) {
        this.logger = logger;
        this.component = component;
        this.prefix = prefix;
    }

    /**
     * Renders the full stack trace, causes included, in the form printStackTrace prints it.
     */
    private static String stackTraceToString(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public void error(String message) {
        this.logger.onLogMessage(Logger.Level.ERROR, this.component, message);
    }

    public void error(String message, Throwable t) {
        message = this.formatMessage(message);
        message = message + "\n" + stackTraceToString(t);
        this.logger.onLogMessage(Logger.Level.ERROR, this.component, message);
    }

    public void warn(String message) {
        this.warn(message, (Throwable)null);
    }

    public void warn(String message, Throwable t) {
        message = this.formatMessage(message);
        if (t != null) {
            message = message + "\n" + stackTraceToString(t);
        }

        this.logger.onLogMessage(Logger.Level.WARN, this.component, message);
    }

    public void info(String message) {
        this.logger.onLogMessage(Logger.Level.INFO, this.component, this.formatMessage(message));
    }

    /**
     * Passes obj as the single format argument, so its text is appended to the message.
     */
    public void debug(String message, Object obj) {
        this.debug(message, (Throwable)null, obj);
    }

    public void debug(String message, Throwable t, Object... args) {
        if (this.logsDebug()) {
            message = this.formatMessage(message, args);
            if (t != null) {
                message = message + "\n" + stackTraceToString(t);
            }

            this.logger.onLogMessage(Logger.Level.DEBUG, this.component, message);
        }

    }

    /**
     * True only when the logger's threshold is DEBUG, the lowest ordinal.
     */
    public boolean logsDebug() {
        return this.logger.getLogLevel().ordinal() <= Logger.Level.DEBUG.ordinal();
    }

    private long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * With arguments, the message becomes a format pattern with %S appended, so a plain message
     * gets its first argument appended in upper case. For example, debug("playMusic", "bRunning =
     * false") yields "orangeLine - playMusicBRUNNING = FALSE". A % inside the message is read as a
     * format specifier.
     */
    private String formatMessage(String message, Object... args) {
        if (args.length > 0) {
            message = String.format(message + "%S", args);
        }

        return this.prefix != null ? this.prefix + " - " + message : message;
    }
}
