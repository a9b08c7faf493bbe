// Stand-in for the linphone SIP engine (org.linphone.core 5.x, native, not served): a SIP call; the stand-in engine makes none.
package org.linphone.core;

public class Call {
    public enum State {
        Idle, IncomingReceived, OutgoingProgress, OutgoingRinging, Connected, StreamsRunning, Pausing, Paused,
        Resuming, Error, End, Updating, Released
    }

    Call() {
    }

    public CallStats getAudioStats() {
        return null;
    }

    public void terminate() {
    }

    public Address getRemoteAddress() {
        return null;
    }

    public void accept() {
    }

    public void sendDtmf(char dtmf) {
    }
}
