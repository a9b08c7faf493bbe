/*
 * Lets the user either dismiss this screen or turn off the floating ball for good, using the
 * "show_ball_switch" preference as the shared flag. The ball is hidden while the screen is in
 * front. Close stores 1, hides the ball through BaseActivity and MoreFunctionActivity, then
 * finishes. On destroy the flag decides the outcome: 0 reopens the ball and 1 keeps it closed.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.raltarel.civetphone.R;

import trace.ClickTracer;

public class SuspendedBallSwitchActivity extends BaseAppCompatActivity {
    public Button cancelButton;
    public Button closeButton;
    public Context context;
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.suspendedball_switch);
        context = SuspendedBallSwitchActivity.this;
        // The preferences are loaded only when the field is still empty, so a value assigned
        // before onCreate is kept.
        if (prefs == null) {
            prefs = getSharedPreferences("show_ball_switch", Context.MODE_PRIVATE);
        }
        cancelButton = (Button) findViewById(R.id.ball_cancel);
        closeButton = (Button) findViewById(R.id.ball_close);
        cancelButton.setOnClickListener(cancelListener);
        closeButton.setOnClickListener(closeListener);
    }

    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                SuspendedBallSwitchActivity.this.finish();
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };
    public View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                // Storing 1 is what makes onDestroy keep the ball closed instead of reopening it.
                prefs.edit().putInt("show_ball_switch", 1).apply();
                BaseActivity.closeSuspendedBall();
                MoreFunctionActivity.closeSlipButton();
                SuspendedBallSwitchActivity.this.finish();
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };

    @Override
    public void onDestroy() {
        // A missing key reads as 0, so a cancel, which writes nothing, reopens the ball unless an
        // earlier close already stored 1.
        if (prefs.getInt("show_ball_switch", 0) == 0) {
            BaseActivity.openSuspendedBall();
        } else {
            BaseActivity.closeSuspendedBall();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the ball each time this screen returns to the front; onDestroy later decides
        // whether it comes back.
        BaseActivity.closeSuspendedBall();
    }
}
