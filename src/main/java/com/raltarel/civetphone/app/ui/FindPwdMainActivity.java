/*
 * Runs the first step of password recovery. The Next button checks that the trimmed ID is
 * non-empty and that the network is up, shows a progress dialog, and hands the ID to a worker
 * thread through the selranoNo field. The worker writes status, email and phone into fields and
 * sends status as the message code to resultHandler, which reads those fields back on the main
 * thread. onDestroy empties and nulls the handler, so a result that arrives after the screen
 * closes is dropped. A help link opens CustomerCenterActivity.
 */
package com.raltarel.civetphone.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import app.util.ToastUtil;

import com.raltarel.civetphone.model.request.RequestParams;

import com.raltarel.civetphone.util.NetworkUtil;
import util.StringUtil;

import org.json.JSONObject;

import api.bridge.AccountApi;

import trace.ClickTrace;

/**
 * Takes a job ID / selrano number, fetches its account info on a worker thread, and routes to a
 * recovery screen by the returned status.
 */
public class FindPwdMainActivity extends BaseActivity {

    public EditText usernameInput;
    public View usernameDivider;
    public TextView versionText;
    public TextView helpCenterBtn;

    /**
     * Holds the trimmed ID of the latest lookup; it is set on the UI thread before the worker
     * starts, and the handler forwards it.
     */
    public String selranoNo = "";



    public Button nextStepBtn = null;
    public AccountApi selranoService;

    /**
     * status is set to -1 (not found) before each lookup, so a lookup that fails, fails to parse
     * or lacks a status reports the number as not found. email and phone are never reset: a
     * response lacking these keys reuses the previous values.
     */
    public int status = 0;
    public String email = "";
    public String phone = "";
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * handleMessage runs on the main thread and may start activities and show toasts.
     */
    public Handler resultHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            // Runs first for every code, before the branch-specific action.
            dismissProgressDialog1();
            Intent intent;
            switch (msg.what){

                // Codes 1 to 3 pass the code itself as style, along with the phone and email from
                // the latest response; for example, status 2 opens the choose-style screen with
                // style 2.
                case 1:
                case 2:
                case 3:
                    intent = new Intent(context, NewFindChooseStyleActivity.class);
                    intent.putExtra("style", msg.what);
                    intent.putExtra("selranoNo", selranoNo);
                    intent.putExtra("phone", phone);
                    intent.putExtra("mail", email);
                    startActivity(intent);
                    break;
                case 4:
                    ToastUtil.showText(getResources().getString(R.string.not_active));
                    break;
                // Reached only when the server returns -2, since a failed lookup yields -1.
                case -2:
                    ToastUtil.showText(context.getResources().getString(R.string.Job_number_no_found));
                    break;
                case -1:
                    // Only this branch also dismisses newAlertDialogUtil, the object
                    // showProgressDialog used.
                    dismissProgressDialog();
                    ToastUtil.showText(context.getResources().getString(R.string.Job_number_no_found));
                    break;
                case 5:
                    ToastUtil.showText(getResources().getString(R.string.disable_account));
                    break;
                // Status 0 goes directly to resetting by ID, carrying style 0 and no contact
                // details.
                case 0:
                    intent = new Intent(context, ResetPwdByIdActivity.class);
                    intent.putExtra("style", msg.what);
                    intent.putExtra("selranoNo", selranoNo);
                    startActivity(intent);
                    break;
                // Any unknown status sends the current input text, not the trimmed selranoNo used
                // for the lookup.
                default:
                    intent = new Intent();

                    intent.setClass(context, FindPassWordActivity.class);
                    intent.putExtra("selranoNo", usernameInput.getText().toString());
                    startActivity(intent);
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findpd_enter_civetno);
        BaseActivity.transparentAndCoverStatusBar(this);
        // Together with the transparent status bar, this lets the layout draw under the status
        // bar.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        //这块是设置状态栏字体颜色的
        if (AppContext.themeIndex == 0) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            // Any theme other than 0 clears all system UI flags, which gives light status-bar
            // icons.
            this.getWindow().getDecorView().setSystemUiVisibility(0);
        }


        setBackButton();
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This drops results already queued; setting the field to null makes a later worker skip
        // sending.
        resultHandler.removeCallbacksAndMessages(null);
        resultHandler = null;
        selranoService = null;
        if (newAlertDialogUtil != null) {
            newAlertDialogUtil.dismiss();
            newAlertDialogUtil = null;
        }
        if (newAlertDialogUtil1 != null) {
            newAlertDialogUtil1.dismiss();
            newAlertDialogUtil1 = null;
        }
        closeKeybord(this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Hides the soft keyboard by the decor view's window token, and does nothing if the input
     * service is unavailable.
     */
    public static void closeKeybord(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView()
                    .getWindowToken(), 0);
        }
    }

    public void init() {
        setLanguageTxt();
        setLanguageBtn();
        usernameDivider = findViewById(R.id.username_div_h);
        usernameInput = (EditText)findViewById(R.id.ui_username_input);
        // On blur, the hint color is used only when the trimmed text is empty and the theme is 0
        // or 1; otherwise the divider keeps its current color. On focus, theme 1 uses
        // edit_txt_color and every other theme uses login_button.
        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (AppContext.themeIndex == 1 && TextUtils.isEmpty(usernameInput.getText().toString().trim())) {
                        usernameDivider.setBackgroundColor(getResources().getColor(R.color.under_line_dark_hint));
                    }else if (AppContext.themeIndex == 0 && TextUtils.isEmpty(usernameInput.getText().toString().trim())) {
                        usernameDivider.setBackgroundColor(getResources().getColor(R.color.under_line_light_hint));
                    }
                }else {
                    if (AppContext.themeIndex == 1) {
                        usernameDivider.setBackgroundColor(getResources().getColor(R.color.edit_txt_color));
                    }else {
                        usernameDivider.setBackgroundColor(getResources().getColor(R.color.login_button));
                    }
                }
            }
        });
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit sets the same focused colors as onFocusChange: login_button for theme
                // 0, edit_txt_color otherwise.
                if (AppContext.themeIndex == 0) {
                    usernameDivider.setBackgroundColor(getResources().getColor(R.color.login_button));
                }else {
                    usernameDivider.setBackgroundColor(getResources().getColor(R.color.edit_txt_color));
                }
            }
        });
        // The worker creates the service again if it is null when the thread starts.
        selranoService = AccountApi.getInstance(context);
        nextStepBtn = (Button) findViewById(R.id.next_step_btn);
        nextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTrace.onClickStart(v);
                try {
                    fetchAccountInfo();
                } finally {
                    ClickTrace.onClickEnd();
                }
            }
        });

        versionText = (TextView) findViewById(R.id.app_version);
        setVersionName();

        helpCenterBtn = (TextView) findViewById(R.id.help_center);
        helpCenterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTrace.onClickStart(v);
                try {
                    Intent intent = new Intent();
                    intent.setClass(context, CustomerCenterActivity.class);
                    startActivity(intent);
                } finally {
                    ClickTrace.onClickEnd();
                }
            }
        });

    }

    /**
     * The text is trimmed first, so spaces-only input is checked as an empty string. The alert's
     * confirm button uses backClickListener, so confirming closes this screen rather than
     * returning to the input.
     */
    public final boolean checkSelranoNo() {
        boolean isCheck = true;
        // 匹配JOB ID/CIVET号码
        String fsId = usernameInput.getText().toString().trim();
        if (StringUtil.isEmpty(fsId)) {
            isCheck = false;
            newAlertDialogUtil.showAlertDialog(context,backClickListener,
                    context.getResources().getString(R.string.pwd_fine_txt),
                    context.getResources().getString(R.string.job_id_number_is_wrong),
                    context.getResources().getString(R.string.confirm_login));
        }

        return isCheck;
    }

    public final void setVersionName() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            versionText.setText("Version " + version);
        } catch (PackageManager.NameNotFoundException e) {
            // The version label keeps its layout text when the package lookup fails.
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the alert and then finishes the activity.
     */
    public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTrace.onClickStart(v);
            try {
                if (newAlertDialogUtil != null) newAlertDialogUtil.dismiss();
                finish();
            } finally {
                ClickTrace.onClickEnd();
            }
        }
    };


    public FindPwdMainActivity() {
        // this listener is created but never attached
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTrace.onClickStart(v);
                try {
                    if (newAlertDialogUtil != null) newAlertDialogUtil.dismiss();
                } finally {
                    ClickTrace.onClickEnd();
                }
            }
        };
    }

    /**
     * Safe to call before the dialog helper exists; it only dismisses when the helper is non-null.
     */
    public final void dismissProgressDialog() {
        if (newAlertDialogUtil != null) {
            newAlertDialogUtil.dismiss();
        }
    }

    /**
     * Uses the same newAlertDialogUtil as the empty-input alert, so one dismiss closes whichever
     * is showing.
     */
    public final void showProgressDialog(String message) {
        newAlertDialogUtil.showProgressDialog("",message,null,false);
    }


    public void fetchAccountInfo() {
        // An empty ID stops here without a network check, and selranoNo keeps its previous value.
        if (checkSelranoNo()) {

            selranoNo = usernameInput.getText().toString().trim();
            if (NetworkUtil.isNetworkConnected(context)) {
                // The progress dialog is shown only on the connected path; the offline path goes
                // to the else branch.
                showProgressDialog(getResources().getString(R.string.check_selrano_dialog));
                new Thread() {

                    @Override
                    public void run() {
                        if (selranoService == null) {
                            selranoService = AccountApi.getInstance(context);
                        }

                        status = -1;
                        String result = selranoService.getAccountInfo(new RequestParams(), selranoNo);
                        // Any failure, including a missing or unparsable result, is swallowed. The
                        // status then stays -1 and is sent below as not found.
                        try {
                            JSONObject jself = new JSONObject(result);

                            if (jself.has("results")) {
                                // The results object is serialized and parsed again, which gives
                                // the same content as reading it directly. Example:
                                // {"results":{"status":0}} sends 0 and leaves email and phone
                                // unchanged.
                                result = jself.getJSONObject("results").toString();
                                JSONObject jobj = new JSONObject(result);
                                if (jobj.has("email"))
                                    email = jobj.getString("email");
                                if (jobj.has("phoneNum"))
                                    phone = jobj.getString("phoneNum");
                                if (jobj.has("status")) {
                                    status = jobj.getInt("status");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // the handler is cleared once the screen is destroyed
                        Handler handler = resultHandler;
                        if (handler != null) {
                            // The status becomes msg.what, which is the value the handler's switch
                            // branches on.
                            handler.sendEmptyMessage(status);
                        }
                    }
                }.start();
            } else {
                // Runs on the UI thread, so the toast needs no posting.
                dismissProgressDialog1();
                ToastUtil.showMessage(getResources().getString(R.string.check_connection));
            }
        }
    }

}
