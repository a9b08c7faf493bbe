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
import com.dortara.SelranoRTCEngine.util.Status;

import java.util.Observable;
import java.util.Observer;

/**
 * The caller's screen: sends the call request when it opens and waits for the answer. Cancel
 * withdraws the request; once connecting it hangs up instead.
 */
public class CallingActivity extends Activity implements Observer {
    private TextView statusText;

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
        statusText.setText(EngineManager.INSTANCE.isVideoConversation() ? "正在发起视频通话…" : "正在发起语音通话…");
        layout.addView(statusText);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCall();
            }
        });
        layout.addView(cancel);
        setContentView(layout);

        EngineManager.INSTANCE.observable.addObserver(this);
        // A recreated screen (rotation) must not ring the peer a second time.
        if (savedInstanceState == null) {
            EngineManager.INSTANCE.callRemote();
        }
    }

    private void cancelCall() {
        EngineManager.INSTANCE.setInterrupted(true);
        if (EngineManager.INSTANCE.getStatus() == CallStatus.CALLING) {
            SignallingManager.INSTANCE.onSendSignallingMessage(Const.XMPP_TYPE_CANCELCALL, true,
                    EngineManager.INSTANCE.getMyJid(), EngineManager.INSTANCE.getPeerJid());
            EngineManager.INSTANCE.onReplyStatusChange(Status.ReplyStatus.Cancel);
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
            case BUSY_FAILED:
            case REJECT_FAILED:
            case CPU_FAILED:
            case SDK_FAILED:
                // These end the call without returning the engine to FREE; the screen does it.
                statusText.setText(status == CallStatus.BUSY_FAILED ? "对方忙" : "对方未接听");
                EngineManager.INSTANCE.observable.setMeasurements(CallStatus.FREE);
                break;
            case FREE:
                ConversationActivity.releaseCall();
                finish();
                break;
            case CONNECTED:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EngineManager.INSTANCE.observable.deleteObserver(this);
        super.onDestroy();
    }
}
