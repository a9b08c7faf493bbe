/*
 * Manages the hidden mode screen: a switch for the hidden notice preference, plus actions to set,
 * change or reset the hidden password. The switch reads and writes the "hidden_notice" preference
 * directly. Setting a password goes straight to UpadateLockActivity. Changing an existing one
 * first passes through UnlockHiddenActivity and reaches UpadateLockActivity only when that returns
 * result 1. Resetting stores a time 30 minutes ahead and closes the screen.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.raltarel.civetphone.R;

import app.dialog.DialogHelper;

import app.ui.view.AlertDialogView;

import app.util.SelranoUtil;

import trace.ClickTracer;

import java.util.Calendar;

public class SettingsHiddenLockActivity extends BaseActivity {

    public Switch hiddenNoticeSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mysettings_hiddenlock);
        initTopBar(R.string.hidden_mode);
        findViews();
    }

    public final void findViews() {
        hiddenNoticeSwitch = (Switch) findViewById(R.id.slipbtn_hidden_notice);
        // The cast unboxes the stored Boolean. Each toggle is saved at once, so there is no save
        // step on leaving.
        hiddenNoticeSwitch.setChecked((boolean) SelranoUtil.getPreferenceValue(getApplicationContext(),
                "hidden_notice", Boolean.class));
        hiddenNoticeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SelranoUtil.saveUserPreference(getApplicationContext(), "hidden_notice", isChecked);
            }
        });
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing password goes to the set-password
     * screen with request 101. A stored one must first be unlocked, with request 301.
     */
    public void updateHiddenPwd(View view) {
        if (TextUtils.isEmpty(SelranoUtil.getPreferenceValue(getApplicationContext(),
                "hidden_pwd", String.class))) {
            Intent intent = new Intent();
            intent.setClass(SettingsHiddenLockActivity.this, UpadateLockActivity.class);
            intent.putExtra("type", 1);
            startActivityForResult(intent, 101);
        } else {
            Intent intent = new Intent();
            intent.setClass(SettingsHiddenLockActivity.this, UnlockHiddenActivity.class);
            intent.putExtra("type", 1);
            startActivityForResult(intent, 301);
        }
    }

    public void resetHiddenPwd(View view) {
        newAlertDialogUtil = new DialogHelper(this);
        AlertDialogView alertView = new AlertDialogView(context);
        // The 30 passed into the message matches the 30 minutes added when the reset is confirmed.
        alertView.showIcon(getString(R.string.hidden_reset_dialog, 30), R.drawable.lock_hidden);
        alertView.setCenterBack("notitle");
        alertView.showButtons(R.string.cancel, R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    newAlertDialogUtil.dismiss();
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    // Stores now plus 30 minutes as epoch milliseconds; confirming at 10:00 stores
                    // the instant of 10:30.
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.MINUTE, 30);
                    SelranoUtil.saveUserPreference(getApplicationContext(), "hidden_reset_time", calendar.getTimeInMillis());
                    newAlertDialogUtil.dismiss();
                    finish();
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        newAlertDialogUtil.showViewDialogNoButtons(alertView, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful unlock (request 301, result 1) continues to the update screen; the
        // result of request 101 is not acted on here.
        if (requestCode == 301 && resultCode == 1) {
            Intent intent = new Intent();
            intent.setClass(SettingsHiddenLockActivity.this, UpadateLockActivity.class);
            intent.putExtra("type", 1);
            startActivityForResult(intent, 101);
        }
    }
}
