/*
 * Turns each call-status value published by a StatusObservable into engine actions, taking a call
 * from idle through media setup, connection and teardown. The work is spread across the
 * EngineManager, PeerConnectionFactoryHolder and SignallingManager singletons, plus two screens
 * started by intent. Most ending and error statuses finish by setting the observable back to FREE.
 * FREE is where the engine is reinitialized and the call timer is stopped.
 */
package com.dortara.SelranoRTCEngine.core;

import android.content.Intent;

import com.dortara.SelranoRTCEngine.context.VideoContext;
import com.dortara.SelranoRTCEngine.core.factory.PeerConnectionFactoryHolder;
import com.dortara.SelranoRTCEngine.core.peerconnection.SdpObserver;
import com.dortara.SelranoRTCEngine.core.stream.LocalStream;
import com.dortara.SelranoRTCEngine.signal.SignallingManager;
import com.dortara.SelranoRTCEngine.util.Status;
import com.dortara.SelranoRTCEngine.view.CalledActivity;
import com.dortara.SelranoRTCEngine.view.ConversationActivity;

import java.util.Observable;
import java.util.Observer;

public final class StatusObserver implements Observer {

    /**
     * Stream built during the connecting step. A new one replaces it each time AUDIO_CONNECTING or
     * VIDEO_CONNECTING arrives, and the same object is handed to EngineManager.
     */
    private LocalStream localStream;


    @Override
    public void update(Observable observable, Object data) {
        // Updates from any other Observable are ignored. For a StatusObservable the data must be a
        // CallStatus: another type fails the cast with ClassCastException, and null makes the enum
        // switch throw NullPointerException.
        if (observable instanceof StatusObservable) {
            StatusObservable.CallStatus status = (StatusObservable.CallStatus) data;
            switch (status) {
                case FREE:
                    EngineManager.INSTANCE.init();
                    EngineManager.INSTANCE.callTiming.stop();
                    break;
                case CALLED:
                    wakeUpActivity(CalledActivity.class);
                    break;
                // Cancel and duplicate outcomes report nothing and send no signal; they only
                // return the state to FREE.
                case CANCEL_FREE:
                    EngineManager.INSTANCE.observable.setMeasurements(StatusObservable.CallStatus.FREE);
                    break;
                case DUPLICATE:
                    EngineManager.INSTANCE.observable.setMeasurements(StatusObservable.CallStatus.FREE);
                    break;
                case TIMEOUT_FREE:
                    // The timeout reason is reported before the state returns to FREE.
                    // TIMEOUT_FAILED below does the same with RemoteTimeOut.
                    EngineManager.INSTANCE.onReplyStatusChange(Status.ReplyStatus.TimeOut);
                    EngineManager.INSTANCE.observable.setMeasurements(StatusObservable.CallStatus.FREE);
                    break;
                case TIMEOUT_FAILED:
                    EngineManager.INSTANCE.onReplyStatusChange(Status.ReplyStatus.RemoteTimeOut);
                    EngineManager.INSTANCE.observable.setMeasurements(StatusObservable.CallStatus.FREE);
                    break;
                case AUDIO_CONNECTING:
                    EngineManager.INSTANCE.setVideoConversation();
                    // falls through: audio calls set up the connection the same way
                case VIDEO_CONNECTING:
                    // Order matters here. The factory is initialized before the local stream is
                    // built. The stream's media stream is then passed into createPeerConnection.
                    // setConnectionInfo must run before getConnectionInfo is read in the caller
                    // branch.
                    PeerConnectionFactoryHolder.INSTANCE.init();
                    localStream = new LocalStream();
                    localStream.init();
                    EngineManager.INSTANCE.setLocalStream(localStream);
                    EngineManager.INSTANCE.setConnectionInfo(PeerConnectionFactoryHolder.INSTANCE.
                            createPeerConnection(localStream.getMediaStream(),
                                    EngineManager.INSTANCE.getPeerJid()));
                    // Only the caller side creates an offer in this step, using the factory's
                    // constraints.
                    if (EngineManager.INSTANCE.isCaller()) {
                        EngineManager.INSTANCE.getConnectionInfo().getPeerConnection()
                                .createOffer(new SdpObserver(true),
                                        PeerConnectionFactoryHolder.INSTANCE.getPcConstraints());
                    }
                    break;
                case CONNECTED:
                    // If the engine was interrupted while connecting, the conversation screen is
                    // not opened and the state goes straight back to FREE.
                    if (!EngineManager.INSTANCE.isInterrupted()) {
                        wakeUpActivity(ConversationActivity.class);
                    } else {
                        EngineManager.INSTANCE.observable.setMeasurements(StatusObservable.CallStatus.FREE);
                    }
                    break;
                case ADD_STREAM:
                    if (!EngineManager.INSTANCE.isInterrupted()) {
                        // The call timer starts only once a stream is added and the call is not
                        // interrupted. Its stop() result is what the hang-up and failure cases
                        // report.
                        EngineManager.INSTANCE.callTiming.start();
                    } else {
                        EngineManager.INSTANCE.observable.setMeasurements(StatusObservable.CallStatus.FREE);
                    }
                    break;
                case HANG_UP:
                    // Before the shared teardown, a local hang-up tells the peer with a "hungup"
                    // message carrying the caller flag and both jids.
                    SignallingManager.INSTANCE.onSendSignallingMessage("hungup",
                            EngineManager.INSTANCE.isCaller(),
                            EngineManager.INSTANCE.getMyJid(),
                            EngineManager.INSTANCE.getPeerJid());
                    // falls through: a local hang-up is then handled like a remote one
                case REMOTE_HANG_UP:
                    EngineManager.INSTANCE.observable.setMeasurements(StatusObservable.CallStatus.FREE);
                    EngineManager.INSTANCE.onReplyStatusHangup(EngineManager.INSTANCE.callTiming.stop());
                    break;
                case FAILED:
                    EngineManager.INSTANCE.observable.setMeasurements(StatusObservable.CallStatus.FREE);
                    // Resets exactly as a hang-up does, but the duration goes to onDisconnect
                    // instead of onReplyStatusHangup.
                    EngineManager.INSTANCE.onDisconnect(EngineManager.INSTANCE.callTiming.stop());
                    break;
                case VOICE_CHAT:
                    // Switching to voice only sends "closeVideo" to the peer; this case changes no
                    // local state.
                    SignallingManager.INSTANCE.onSendSignallingMessage("closeVideo",
                            EngineManager.INSTANCE.isCaller(),
                            EngineManager.INSTANCE.getMyJid(),
                            EngineManager.INSTANCE.getPeerJid());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the given screen from the engine's Android context. FLAG_ACTIVITY_NEW_TASK lets an
     * activity start from a context that need not be an Activity. FLAG_ACTIVITY_CLEAR_TOP brings
     * an existing instance forward by clearing the activities above it, instead of stacking a
     * second copy.
     */
    private void wakeUpActivity(Class<?> activity) {
        final Intent intent = new Intent(VideoContext.INSTANCE.getAndroidContext(), activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        VideoContext.INSTANCE.getAndroidContext().startActivity(intent);
    }

}
