// Stand-in for the linphone SIP engine (org.linphone.core 5.x, native, not served): no SIP stack or audio runs here, so there is never a current call and no audio device.
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

public class Core {
    private final List<CoreListenerStub> listeners = new ArrayList<>();
    private final List<Account> accounts = new ArrayList<>();
    private ProxyConfig defaultProxyConfig;
    private int incTimeout = 30;
    private AudioDevice outputAudioDevice;
    private final Config config = new Config();
    private boolean micEnabled = true;

    Core() {
    }

    public void addListener(CoreListenerStub listener) {
        listeners.add(listener);
    }

    public Call getCurrentCall() {
        return null;
    }

    public AudioDevice[] getAudioDevices() {
        return new AudioDevice[0];
    }

    public AudioDevice[] getExtendedAudioDevices() {
        return new AudioDevice[0];
    }

    public void setIncTimeout(int seconds) {
        incTimeout = seconds;
    }

    public void setDefaultProxyConfig(ProxyConfig config) {
        defaultProxyConfig = config;
        if (config != null && !accounts.contains(config.account)) {
            accounts.add(config.account);
        }
    }

    public void setOutputAudioDevice(AudioDevice device) {
        outputAudioDevice = device;
    }

    public Config getConfig() {
        return config;
    }

    public Account[] getAccountList() {
        return accounts.toArray(new Account[0]);
    }

    /** Places a call; the stand-in has no SIP stack, so no call is made. */
    public Call invite(String url) {
        return null;
    }

    public void terminateAllCalls() {
    }

    public void setMicEnabled(boolean enabled) {
        micEnabled = enabled;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }
}
