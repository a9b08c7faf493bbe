package com.raltarel.civetphone.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import app.util.ToastUtil;

import api.bridge.LabelApi;
import app.dialog.DialogHelper;
import app.api.DefaultResultListener;
import app.store.NoticeManager;
import trace.ClickTracer;
import app.util.SelranoUtil;

/**
 * Web微生活登录
 */
public class WebSelranoLoginActivity extends BaseActivity {
    public Button logoutButton;

    public DialogHelper alertDialogUtil;

    public LabelApi webSelranoManager;

    /**
     * Must run after initView, which assigns logoutButton.
     */
    public final void init() {
        logoutButton.setOnClickListener(onclickWebLogOut);
        alertDialogUtil = new DialogHelper(this);
    }

    public final void initView() {
        webSelranoManager = LabelApi.getInstance(context);
        logoutButton = (Button) findViewById(R.id.webcivet_logout_btn);
    }

    public View.OnClickListener onclickWebLogOut = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickBegin(v);
            try {
                // An id of 0 or less means no type 11 notice is stored. The screen then reports
                // that and closes without asking.
                Integer n = NoticeManager.getInstance(context).getIdByType(11);
                if (n <= 0) {
                    ToastUtil.show(context.getResources().getString(
                            R.string.webcivet_has_exists));
                    finish();
                    return;
                }
                alertDialogUtil.showConfirm("",
                        getResources().getString(R.string.web_selrano_logout_prompt),
                        context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm), logoutConfirmListener, logoutCancelListener);
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    public DialogInterface.OnClickListener logoutConfirmListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            alertDialogUtil.dismiss();
            new Thread(new Runnable() {
                public void run() {
                    // A blocking call made off the main thread. true is posted as 1 and false as
                    // 0.
                    if (webSelranoManager.logout(new DefaultResultListener(), SelranoUtil.getLoginConfig(context)
                            .getAccount())) {
                        logoutHandler.sendEmptyMessage(1);
                    } else {
                        logoutHandler.sendEmptyMessage(0);
                    }
                }
            }).start();
        }
    };

    public DialogInterface.OnClickListener logoutCancelListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            alertDialogUtil.dismiss();
        }
    };


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_selrano_login);
        initTopBar(getResources().getString(R.string.web_selrano_title));
        initView();
        init();
    }

    /**
     * On 1, broadcasts the logout locally, removes the type 11 notices and closes. Any other value
     * only shows a failure toast.
     */
    public Handler logoutHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Intent intent = new Intent();
                intent.setAction("action_webcivet_login");
                intent.putExtra("status", "logout");
                AppContext.getLocalBroadcastManager().sendBroadcast(intent);
                Integer n = NoticeManager.getInstance(context).getIdByType(11);
                // The notices are deleted only if a type 11 entry is still present at this point.
                if (n > 0) {
                    NoticeManager.getInstance(context).deleteByType(11);
                }
                finish();
            } else {
                ToastUtil.show(context.getResources().getString(
                        R.string.webcivet_exists_failed));
            }
        }
    };

}
