// Stand-in for the linphone SIP engine (org.linphone.core 5.x, native, not served): a SIP call the stand-in engine placed (see Core); it never connects.
package org.linphone.core;

public class Call {
    public enum State {
        Idle, IncomingReceived, OutgoingProgress, OutgoingRinging, Connected, StreamsRunning, Pausing, Paused,
        Resuming, Error, End, Updating, Released
    }

    private final Core core;
    private final Address remote;
    private boolean ended;

    Call(Core core, Address remote) {
        this.core = core;
        this.remote = remote;
    }

    /** The call ends in the state given (End when hung up, Error when it failed), then is released. */
    void end(State state, String message) {
        if (ended) {
            return;
        }
        ended = true;
        if (state != State.End) {
            core.report(this, state, message);
        }
        core.report(this, State.End, message);
        core.report(this, State.Released, message);
    }

    public CallStats getAudioStats() {
        return null;
    }

    public void terminate() {
        end(State.End, "Call terminated");
    }

    public Address getRemoteAddress() {
        return remote;
    }

    public void accept() {
    }

    public void sendDtmf(char dtmf) {
    }
}
