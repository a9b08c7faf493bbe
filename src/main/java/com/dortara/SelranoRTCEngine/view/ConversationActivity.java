package com.dortara.SelranoRTCEngine.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dortara.SelranoRTCEngine.core.EngineManager;
import com.dortara.SelranoRTCEngine.core.StatusObservable.CallStatus;
import com.dortara.SelranoRTCEngine.core.factory.PeerConnectionFactoryHolder;
import com.dortara.SelranoRTCEngine.core.stream.LocalStream;
import com.dortara.SelranoRTCEngine.core.stream.RemoteStream;

import java.util.Observable;
import java.util.Observer;

/**
 * The call in progress: the peer's video full screen with the own camera in a corner, the call
 * time, hang-up and, for video calls, the camera switch.
 */
public class ConversationActivity extends Activity {
    private SelranoVideoView remoteView;
    private SelranoVideoView localView;
    private TimingView timingView;

    private final Observer statusObserver = new Observer() {
        @Override
        public void update(Observable observable, final Object data) {
            if (data == CallStatus.FREE) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }
    };

    private final Observer timingObserver = new Observer() {
        @Override
        public void update(Observable observable, final Object data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timingView.setTime((Integer) data);
                }
            });
        }
    };

    /** The peer's nickname, or the JID when the app gave none. */
    static String peerName() {
        String nickName = EngineManager.INSTANCE.getNickName();
        return nickName != null && nickName.length() > 0 ? nickName : EngineManager.INSTANCE.getPeerJid();
    }

    /** Frees the camera, microphone and connection factory of a call that has ended. */
    static void releaseCall() {
        LocalStream localStream = EngineManager.INSTANCE.getLocalStream();
        if (localStream != null) {
            localStream.detach();
            localStream.dispose();
            EngineManager.INSTANCE.setLocalStream(null);
        }
        PeerConnectionFactoryHolder.INSTANCE.release();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        remoteView = new SelranoVideoView(this);
        layout.addView(remoteView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        int width = getResources().getDisplayMetrics().widthPixels;
        localView = new SelranoVideoView(this);
        localView.setZOrderMediaOverlay(true);
        layout.addView(localView, new FrameLayout.LayoutParams(width / 4, width / 3, Gravity.TOP | Gravity.END));
        timingView = new TimingView(this);
        layout.addView(timingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        if (EngineManager.INSTANCE.isVideoConversation()) {
            Button switchCamera = new Button(this);
            switchCamera.setText("切换摄像头");
            switchCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocalStream localStream = EngineManager.INSTANCE.getLocalStream();
                    if (localStream != null) {
                        localStream.switchCamera();
                    }
                }
            });
            buttons.addView(switchCamera);
        }
        Button hangUp = new Button(this);
        hangUp.setText("挂断");
        hangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EngineManager.INSTANCE.observable.setMeasurements(CallStatus.HANG_UP);
            }
        });
        buttons.addView(hangUp);
        layout.addView(buttons, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(layout);

        if (EngineManager.INSTANCE.isVideoConversation()) {
            LocalStream localStream = EngineManager.INSTANCE.getLocalStream();
            if (localStream != null) {
                localStream.attach(localView);
            }
            RemoteStream remoteStream = EngineManager.INSTANCE.getRemoteStream();
            if (remoteStream != null) {
                remoteStream.attach(remoteView);
            }
        } else {
            remoteView.setVisibility(View.GONE);
            localView.setVisibility(View.GONE);
        }
        EngineManager.INSTANCE.observable.addObserver(statusObserver);
        EngineManager.INSTANCE.callTiming.addObserver(timingObserver);
        // Closed after the call already ended (e.g. the peer hung up while this screen opened).
        if (EngineManager.INSTANCE.getStatus() == CallStatus.FREE) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EngineManager.INSTANCE.observable.deleteObserver(statusObserver);
        EngineManager.INSTANCE.callTiming.deleteObserver(timingObserver);
        RemoteStream remoteStream = EngineManager.INSTANCE.getRemoteStream();
        if (remoteStream != null) {
            remoteStream.detach();
        }
        if (EngineManager.INSTANCE.getStatus() == CallStatus.FREE) {
            releaseCall();
        } else {
            LocalStream localStream = EngineManager.INSTANCE.getLocalStream();
            if (localStream != null) {
                localStream.detach();
            }
        }
        remoteView.release();
        localView.release();
        super.onDestroy();
    }
}
