// Stand-in for the Dynatrace agent's entry point (the agent ships relocated into package g; not served): keeps the privacy options, configuration and user tag it is given; it sends nothing.
package g;

import android.app.Application;

import j.h_2;
import j.s_2;

public final class p_2 {

    private static s_2 privacyOptions;
    private static h_2 configuration;
    private static String userTag;
    private static boolean running;

    private p_2() {
    }

    /** Applies the user privacy options. */
    public static void b(s_2 options) {
        privacyOptions = options;
    }

    /** Starts the agent with a configuration. */
    public static void n(Application application, h_2 config) {
        configuration = config;
        running = true;
    }

    /** Tags the current user. */
    public static void g(String user) {
        userTag = user;
    }

    /** Stops the agent. */
    public static void j() {
        running = false;
        userTag = null;
    }

    public static boolean isRunning() {
        return running;
    }

    public static String getUserTag() {
        return userTag;
    }

    public static s_2 getPrivacyOptions() {
        return privacyOptions;
    }

    public static h_2 getConfiguration() {
        return configuration;
    }
}
