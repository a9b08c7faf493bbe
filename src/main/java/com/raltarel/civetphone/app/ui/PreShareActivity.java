/*
 * Receives share intents and routes them to ShareActivity when the user counts as logged in,
 * otherwise to LoginActivity. onCreate sets AppContext.LOCK_SHOW, records whether the main
 * activity instance is missing, and starts routeToShareOrLogin on a worker thread. The worker
 * builds the target intent and stack, then posts a message code to handler, which launches the
 * activities on the main thread.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.core.app.TaskStackBuilder;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;

import app.model2.PreferenceConfig;
import app.util.SelranoUtil;

public class PreShareActivity extends BaseActivity {
    public TaskStackBuilder taskStackBuilder;
    public Intent targetIntent;
    /**
     * True when SelranoMainActivity.getInstance() was null at creation; then a placeholder layout
     * is shown and the share launch waits 500 ms.
     */
    public boolean delayLaunch = true;
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TargetActivityConst.MSG_CODE_SHARE:
                    // Starts ShareActivity together with its parent stack. Unlike the login case,
                    // this activity is not finished here.
                    startActivities(taskStackBuilder.getIntents());
                    break;
                case TargetActivityConst.MSG_CODE_LOGIN:
                    startActivity(targetIntent);
                    PreShareActivity.this.finish();
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.LOCK_SHOW = true;
        delayLaunch = SelranoMainActivity.getInstance() == null;
        if(delayLaunch){
            setContentView(R.layout.activity_pre_share);
        }

        new Thread(this::routeToShareOrLogin).start();

    }

    private void routeToShareOrLogin() {
        PreferenceConfig config = SelranoUtil.getLoginConfig(context);
        // Counts as logged in only when the config description is non-null and non-empty,
        // isEnabled() is true and isCrashReporting() is false.
        if(config.getDescription() != null && !config.getDescription().equals("") &&
                config.isEnabled() && !config.isCrashReporting()){//logined
            Intent sourceIntent = getIntent();
            targetIntent = new Intent(this, ShareActivity.class);
            // Copies action, type and clip data, plus data and extras when present, so
            // ShareActivity receives the same shared content as this intent.
            targetIntent.setAction(sourceIntent.getAction());
            targetIntent.setType(sourceIntent.getType());
            targetIntent.setClipData(sourceIntent.getClipData());
            if (sourceIntent.getData() != null) {
                targetIntent.setData(sourceIntent.getData());
            }
            if (sourceIntent.getExtras() != null) {
                targetIntent.putExtras(sourceIntent.getExtras());
            }

            taskStackBuilder = TaskStackBuilder.create(this);
            // Adds the parent activities declared for ShareActivity ahead of it, so going back
            // from the share screen lands inside the app.
            taskStackBuilder.addNextIntentWithParentStack(targetIntent);

            if(delayLaunch) {
                try {
                    // Sleeps on the worker thread, so the UI thread keeps showing the placeholder
                    // layout during the wait.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // targetIntent and taskStackBuilder are written before this send, so the handler reads
            // fully built values.
            handler.sendEmptyMessage(TargetActivityConst.MSG_CODE_SHARE);

        } else {// login
            targetIntent = new Intent(this, LoginActivity.class);
            handler.sendEmptyMessage(TargetActivityConst.MSG_CODE_LOGIN);
        }
    }

    private static class TargetActivityConst{
        static final int MSG_CODE_SHARE = 10;
        static final int MSG_CODE_LOGIN = 20;
    }
}
