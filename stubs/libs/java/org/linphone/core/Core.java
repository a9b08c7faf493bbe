// Stand-in for the linphone SIP engine (org.linphone.core 5.x, native, not served): no SIP stack or audio runs here and no audio device.
// A call placed reaches no SIP server: its INVITE gets no answer, and after SIP's timer B (64 x T1 = 32 s) the call ends with an
// error, as the engine reports it (Error, End, Released on the main thread, where the app's engine runs). No call connects.
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;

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
    final Handler mainLoop = new Handler(Looper.getMainLooper());
    Call currentCall;

    Core() {
    }

    public void addListener(CoreListenerStub listener) {
        listeners.add(listener);
    }

    public Call getCurrentCall() {
        return currentCall;
    }

    /** Tells the listeners of the call's new state on the engine's (main) thread. */
    void report(Call call, Call.State state, String message) {
        mainLoop.post(() -> {
            if (state == Call.State.Released && currentCall == call) {
                currentCall = null;
            }
            for (CoreListenerStub listener : new ArrayList<>(listeners)) {
                listener.onCallStateChanged(this, call, state, message);
            }
        });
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

    /** Places a call to a SIP user or number: it goes out, gets no answer, and times out after 32 s. */
    public Call invite(String url) {
        Call call = new Call(this, new Address(url, null));
        currentCall = call;
        report(call, Call.State.OutgoingProgress, "Outgoing call in progress");
        mainLoop.postDelayed(() -> call.end(Call.State.Error, "Request Timeout"), 32000);
        return call;
    }

    public void terminateAllCalls() {
        if (currentCall != null) {
            currentCall.terminate();
        }
    }

    public void setMicEnabled(boolean enabled) {
        micEnabled = enabled;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }
}
