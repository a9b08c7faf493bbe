// Stand-in for the linphone SIP engine (org.linphone.core 5.x, native, not served): receives engine events; the stand-in engine sends none.
package org.linphone.core;

public class CoreListenerStub {
    public void onAccountRegistrationStateChanged(Core core, Account account, RegistrationState state, String message) {
    }

    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
    }
}
