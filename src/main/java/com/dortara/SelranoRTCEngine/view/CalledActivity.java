package com.dortara.SelranoRTCEngine.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortara.SelranoRTCEngine.core.EngineManager;
import com.dortara.SelranoRTCEngine.core.StatusObservable.CallStatus;
import com.dortara.SelranoRTCEngine.signal.SignallingManager;
import com.dortara.SelranoRTCEngine.util.Const;
import com.dortara.SelranoRTCEngine.util.DevBeep;
import com.dortara.SelranoRTCEngine.util.Status;

import java.util.Observable;
import java.util.Observer;

/**
 * The callee's screen for an incoming call: answer starts connecting, reject declines. It rings
 * while it waits if the app allows ringing.
 */
public class CalledActivity extends Activity implements Observer {
    private TextView statusText;
    private Button answer;
    private boolean ringing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView nameText = new TextView(this);
        nameText.setText(ConversationActivity.peerName());
        layout.addView(nameText);
        statusText = new TextView(this);
        statusText.setText(EngineManager.INSTANCE.isVideoConversation() ? "邀请你视频通话" : "邀请你语音通话");
        layout.addView(statusText);
        answer = new Button(this);
        answer.setText("接听");
        answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerCall();
            }
        });
        layout.addView(answer);
        Button reject = new Button(this);
        reject.setText("拒绝");
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejectCall();
            }
        });
        layout.addView(reject);
        setContentView(layout);

        EngineManager.INSTANCE.observable.addObserver(this);
        if (EngineManager.INSTANCE.getAnswerRingEnable()) {
            DevBeep.getInstance().init(this);
            DevBeep.getInstance().playMusic();
            ringing = true;
        }
    }

    private void stopRinging() {
        if (ringing) {
            ringing = false;
            DevBeep.getInstance().releaseMusic();
        }
    }

    private void answerCall() {
        stopRinging();
        answer.setVisibility(View.GONE);
        boolean video = EngineManager.INSTANCE.isVideoConversation();
        SignallingManager.INSTANCE.onSendSignallingMessage(
                video ? Const.XMPP_TYPE_VIDEO_ACCEPTCALL : Const.XMPP_TYPE_AUDIO_ACCEPTCALL, false,
                EngineManager.INSTANCE.getMyJid(), EngineManager.INSTANCE.getPeerJid());
        // The callee sets up its connection too, so the caller's offer finds it.
        EngineManager.INSTANCE.observable.setMeasurements(video ? CallStatus.VIDEO_CONNECTING : CallStatus.AUDIO_CONNECTING);
    }

    private void rejectCall() {
        stopRinging();
        EngineManager.INSTANCE.setInterrupted(true);
        if (EngineManager.INSTANCE.getStatus() == CallStatus.CALLED) {
            SignallingManager.INSTANCE.onSendSignallingMessage(Const.XMPP_TYPE_REJECT, false,
                    EngineManager.INSTANCE.getMyJid(), EngineManager.INSTANCE.getPeerJid());
            EngineManager.INSTANCE.onReplyStatusChange(Status.ReplyStatus.Reject);
            EngineManager.INSTANCE.observable.setMeasurements(CallStatus.FREE);
        } else {
            EngineManager.INSTANCE.observable.setMeasurements(CallStatus.HANG_UP);
        }
    }

    @Override
    public void update(Observable observable, final Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onStatus((CallStatus) data);
            }
        });
    }

    private void onStatus(CallStatus status) {
        switch (status) {
            case AUDIO_CONNECTING:
            case VIDEO_CONNECTING:
                statusText.setText("正在连接…");
                break;
            case FREE:
                stopRinging();
                ConversationActivity.releaseCall();
                finish();
                break;
            case CONNECTED:
                stopRinging();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        stopRinging();
        EngineManager.INSTANCE.observable.deleteObserver(this);
        super.onDestroy();
    }
}
