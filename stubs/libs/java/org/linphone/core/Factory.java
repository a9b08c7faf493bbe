// Stand-in for the linphone SIP engine (org.linphone.core 5.x, native, not served): the engine's entry point.
package org.linphone.core;

import android.content.Context;

public class Factory {
    private static final Factory INSTANCE = new Factory();

    public static Factory instance() {
        return INSTANCE;
    }

    public Core createCore(String configPath, String factoryConfigPath, Context context) {
        return new Core();
    }

    public void enableLogcatLogs(boolean enable) {
    }

    public void enableLogCollection(LogCollectionState state) {
    }
}
