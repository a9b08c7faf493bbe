package voip;

import org.linphone.core.AudioDevice;
import org.linphone.core.Core;

import sipcore.CoreManager;

/**
 * The SIP engine as the call screen reaches it (see CoreManager), with the audio routing.
 */
public class LinphoneManager {
    private static final AudioRouter AUDIO = new AudioRouter();

    public static Core getCore() {
        return CoreManager.getCore();
    }

    public static AudioRouter getAudioManager() {
        return AUDIO;
    }

    /** Sends the call's sound to a device of the engine. */
    public static class AudioRouter {
        /** To a wired or Bluetooth headset when the engine has one; otherwise nothing changes. */
        public boolean routeAudioToHeadset() {
            Core core = getCore();
            if (core == null) {
                return false;
            }
            for (AudioDevice device : core.getExtendedAudioDevices()) {
                AudioDevice.Type type = device.getType();
                if (type == AudioDevice.Type.Headset || type == AudioDevice.Type.Headphones
                        || type == AudioDevice.Type.Bluetooth) {
                    core.setOutputAudioDevice(device);
                    return true;
                }
            }
            return false;
        }
    }
}
