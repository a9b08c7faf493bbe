package z4;

import org.linphone.core.Config;

import sipcore.CoreManager;

/**
 * The SIP engine's settings the app changes (kept in the engine's config); the engine must exist
 * (CoreManager.setup) before they are used.
 */
public class LinphoneSettings {
    private static final LinphoneSettings INSTANCE = new LinphoneSettings();

    public static LinphoneSettings getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return CoreManager.getCore().getConfig();
    }

    public void setEchoCancellation(boolean enabled) {
        getConfig().setBool("sound", "echocancellation", enabled);
    }

    public void setVideoEnabled(boolean enabled) {
        getConfig().setBool("video", "capture", enabled);
        getConfig().setBool("video", "display", enabled);
    }

    public void setRingerEnabled(boolean enabled) {
        getConfig().setBool("app", "ringer_enabled", enabled);
    }
}
