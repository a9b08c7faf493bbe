package sip;

import android.content.Context;

import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.linphone.core.LogCollectionState;

import sipcore.CoreManager;

/**
 * Prepares the SIP engine's environment before LinphoneService creates the engine, and hands out
 * the engine to the other parts.
 */
public class LinphoneHolder {
    private final Context context;

    public LinphoneHolder(Context context) {
        this.context = context.getApplicationContext();
    }

    /** debug turns on the engine's own logs. */
    public void init(boolean debug) {
        Factory.instance().enableLogcatLogs(debug);
        Factory.instance().enableLogCollection(debug ? LogCollectionState.Enabled : LogCollectionState.Disabled);
    }

    public Context getContext() {
        return context;
    }

    public static Core getCore() {
        return CoreManager.getCore();
    }
}
