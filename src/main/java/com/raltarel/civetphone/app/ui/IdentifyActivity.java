/*
 * Collects identity details (ID number, birth date, hometown and a recommending user), checks them
 * and sends them to AccountApi.validateAccountInfo in a background IdentifyTask. On a resultCode
 * of 200 it saves the returned civetno into the login config and moves on. The "flag", "civetno"
 * and "needAgree" intent extras, read in onCreate, choose the path: the "next" flag trims the form
 * and leads to ChangePasswordActivity; otherwise the user goes to the agreement screen (request
 * 574) or straight into LoginTask. Three triggers start a request: firstNextBtn, submitBtn and the
 * keyboard NEXT action on the date field. The scan icon opens ZBarActivity once the camera
 * permission is granted, and its result fills the recommend field.
 */
package com.raltarel.civetphone.app.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.NoShareEditText;

import app.dialog.DialogHelper;

import selrano.config.AppConstant;

import api.bridge.AccountApi;

import logging.Logger;

import app.account.LoginTask;

import org.json.JSONObject;

import app.model2.PreferenceConfig;
import app.model2.ValidatePwdResult;

import trace.ClickTracer;

import app.api.DefaultResultListener;

import app.util.FormValidator;
import util.PermissionUtil;
import util.StringUtil;
import app.util.SystemUtil;

/**
 * 身份验证界面
 *
 */
@SuppressLint("NewApi")
public class IdentifyActivity extends BaseActivity {

    /**
     * Hidden in findViews; the visible firstNextBtn is used instead.
     */
    private ImageButton nextButton;

    private EditText hometownET;

    private EditText idET;

    private EditText dateET;

    private ImageView scan;

    private Button submitBtn;

    private RelativeLayout date_yout;
    private RelativeLayout hometown_layout;
    private View hometownLine;
    private View recomendLayoutLine;
    private View dateLine;

    private RelativeLayout recommmend_layout;
    private RelativeLayout personId;
    private LinearLayout bottomLayout;
    private Button firstNextBtn;

    private NoShareEditText recommendTV;

    private ImageView clearIdImgV;

    private ImageView clearDateImgV;
    /**
     * Starts as "" but onCreate replaces it with the "flag" extra, which may be null, so every
     * comparison null-checks it or calls equals on the literal.
     */
    private String flagStr = "";
    /**
     * Comes from the "civetno" intent extra and may be null; nextListener only uses it when it is
     * set and the flag is "next".
     */
    private String selranoNo;

    /**
     * Created in findViews; the progress dialog helpers use it, so no IdentifyTask may start
     * before findViews has run.
     */
    public DialogHelper newAlertDialogUtil;

    /**
     * Unboxed in onPostExecute; onCreate sets it through getBooleanExtra with a default of false,
     * so it is not null after onCreate.
     */
    private Boolean needAgree;

    /**
     * Passed to the scanner in both launch paths and never reassigned in this class.
     */
    private boolean isFinish = true;

    /**
     * 初始化界面
     */
    @SuppressLint("NewApi")
    private void findViews() {
        // Built first so the dialog helper exists before any listener attached below can start a
        // task.
        newAlertDialogUtil = new DialogHelper(this);
        date_yout = (RelativeLayout) findViewById(R.id.date_layout);
        hometown_layout = (RelativeLayout) findViewById(R.id.hometown_layout);
        nextButton = (ImageButton) findViewById(R.id.next_btn);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        firstNextBtn = (Button) findViewById(R.id.nextBtn);
        // The bottom bar and its button start visible; onCreate hides the bottom bar again in the
        // "next" flow.
        bottomLayout.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);
        firstNextBtn.setVisibility(View.VISIBLE);
        firstNextBtn.setOnClickListener(nextListener);
        clearIdImgV = (ImageView) findViewById(R.id.clear_idEt);
        clearIdImgV.setOnClickListener(clearIdContent);
        clearDateImgV = (ImageView) findViewById(R.id.clear_dateEt);
        clearDateImgV.setOnClickListener(clearDateContent);
        recommmend_layout = (RelativeLayout) findViewById(R.id.recomend_layout);
        personId = (RelativeLayout) findViewById(R.id.person);
        recommendTV = (NoShareEditText) findViewById(R.id.recomendUser);
        scan = (ImageView) findViewById(R.id.scan);
        scan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickTracer.enter(v);
                try {
                    // Request code 52 links a permission prompt to onRequestPermissionsResult. If
                    // the permission is missing, nothing launches here and the scanner opens from
                    // that callback instead.
                    if (PermissionUtil.checkPermission(IdentifyActivity.this, Manifest.permission.CAMERA, 52)) {
                        Intent intent = new Intent();
                        intent.setClass(IdentifyActivity.this, ZBarActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("from", "identity");
                        bundle.putBoolean("isFinish", isFinish);
                        intent.putExtra("hideSendBtn", "zbar");//传递一个值
                        intent.putExtras(bundle);
                        // Request code 0 is matched in onActivityResult, together with result code
                        // 1, to read the scanned "friendJID".
                        startActivityForResult(intent, 0);
                    }
                } finally {
                    ClickTracer.exit();
                }

            }
        });
        idET = (EditText) findViewById(R.id.idET);
        idET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the raw length, so a field holding only spaces still shows the clear icon.
                // The initial check further down trims, so such a field starts with the icon
                // hidden.
                if (s.length() <= 0) {
                    clearIdImgV.setVisibility(View.INVISIBLE);
                } else {
                    clearIdImgV.setVisibility(View.VISIBLE);
                }
            }
        });
        hometownET = (EditText) findViewById(R.id.hometownET);
        hometownLine = findViewById(R.id.hometown_layout_line);
        recomendLayoutLine = findViewById(R.id.recomend_layout_line);
        dateLine = findViewById(R.id.date_layout_line);
        dateET = (EditText) findViewById(R.id.dateET);
        dateET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() <= 0) {
                    clearDateImgV.setVisibility(View.INVISIBLE);
                } else {
                    clearDateImgV.setVisibility(View.VISIBLE);
                }
            }
        });

        submitBtn = (Button) findViewById(R.id.submitBtn);

        // Watchers fire only on later edits, so the icons are set once here for text already
        // present, such as restored state.
        if (idET.getText().toString() != null && !idET.getText().toString().trim().isEmpty()) {
            clearIdImgV.setVisibility(View.VISIBLE);
        } else {
            clearIdImgV.setVisibility(View.INVISIBLE);
        }
        if (dateET.getText().toString() != null && !dateET.getText().toString().trim().isEmpty()) {
            clearDateImgV.setVisibility(View.VISIBLE);
        } else {
            clearDateImgV.setVisibility(View.INVISIBLE);
        }

        // Only the date field submits from the keyboard; the other fields rely on the buttons.
        dateET.setOnEditorActionListener(onEditorActionListener);
    }

    /**
     * 按下一步键提交验证
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {

            // Other IME actions are ignored. Returning false leaves the event unconsumed, so the
            // keyboard still performs its default action after the request starts.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                if (SystemUtil.isNetworkConnected(context)) {
                    if (checkData()) {
                        Logger.log(Log.DEBUG, "kx==============onEditorActionListener========== == " +
                                IdentifyActivity.this.getLoginConfig().getDefaultTitle());
                        // Here the stored default title is sent as the selrano number, not the
                        // selranoNo field.
                        new IdentifyTask(IdentifyActivity.this,
                                IdentifyActivity.this.getLoginConfig().getDefaultTitle(),
                                idET.getText().toString(), dateET.getText().toString(),
                                hometownET.getText().toString(),
                                recommendTV.getText().toString()).execute();
                    }

                } else {
                    // When offline, no request is sent; openWirelessSet is called instead.
                    openWirelessSet();
                }

            }
            return false;
        }
    };

    /**
     * Clearing the text fires the ID watcher, which hides the clear icon again.
     */
    private View.OnClickListener clearIdContent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.enter(v);
            try {
                idET.setText("");
            } finally {
                ClickTracer.exit();
            }
        }
    };

    /**
     * Same as the ID clear action; the date watcher hides the icon afterwards.
     */
    private View.OnClickListener clearDateContent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.enter(v);
            try {
                dateET.setText("");
            } finally {
                ClickTracer.exit();
            }
        }
    };

    /**
     * 检查输入数据
     */
    private boolean checkData() {

        // A true result from checkNotBlank is treated as a blank field. The ID is checked first,
        // so with both fields blank only the ID check runs before returning false. Birth date and
        // recommender are not required.
        boolean isInvalid = FormValidator.checkNotBlank(idET,
                getResources().getString(R.string.identify_number));
        if (isInvalid) {
            return false;
        }

        boolean isInvalid2 = FormValidator.checkNotBlank(hometownET,
                getResources().getString(R.string.birth_place));

        if (isInvalid2) {
            return false;
        }

        return true;
    }

    /**
     * 检查输入数据
     */
    private boolean checkIdentityData() {

        // Checks only the ID number; used by the "next" flow, where the other fields are hidden.
        boolean isInvalid = FormValidator.checkNotBlank(idET,
                getResources().getString(R.string.identify_number));
        if (isInvalid) {
            return false;
        }

        return true;
    }

    /**
     * 认证按钮点击事件
     */
    private View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.enter(v);
            try {
                // The network check comes first, so an offline tap never validates or sends
                // anything.
                if (SystemUtil.isNetworkConnected(context)) {

                    // In the "next" flow with a selranoNo from the intent, only the ID number is
                    // required and that selranoNo is sent. If the ID is blank, control falls through
                    // to checkData below, which checks the ID again.
                    if (null != selranoNo && null != flagStr && flagStr.equals("next")) {
                        if (checkIdentityData()) {
                            Logger.log(Log.DEBUG, "qrm111-----" + flagStr + ("next".equals(flagStr)));
                            new IdentifyTask(IdentifyActivity.this, selranoNo,
                                    idET.getText().toString(), dateET.getText().toString(),
                                    hometownET.getText().toString(),
                                    recommendTV.getText().toString()).execute();
                            return;
                        }
                    }

                    // Fallback path: the number sent is the default title stored in the login
                    // config, not the intent extra.
                    if (checkData()) {
                        new IdentifyTask(IdentifyActivity.this,
                                IdentifyActivity.this.getLoginConfig().getDefaultTitle(),
                                idET.getText().toString(), dateET.getText().toString(),
                                hometownET.getText().toString(),
                                recommendTV.getText().toString()).execute();
                    }

                } else {
                    openWirelessSet();
                }
            } finally {
                ClickTracer.exit();
            }

        }
    };

    /**
     * 用于验证身份的异步任务类
     */
    public class IdentifyTask extends AsyncTask<String, String, String> {

        /**
         * Holds the raw response string from requestIdentity; onPostExecute receives the same
         * value as its argument.
         */
        public String result;

        public BaseActivity activity;

        public String selranoNo;

        public String idNo;

        public String birthDate;

        public String hometown;

        public String recommendUser;

        /**
         * Captures the field values as strings at construction, so edits made while the request
         * runs do not change what is sent.
         */
        public IdentifyTask(BaseActivity activity, String selranoNo, String idNo,
                            String birthDate, String hometown, String recommendUser) {
            super();
            this.activity = activity;
            this.selranoNo = selranoNo;
            this.idNo = idNo;
            this.birthDate = birthDate;
            this.hometown = hometown;
            this.recommendUser = recommendUser;
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the progress dialog is up for the
            // whole request.
            showProgressDialog(getResources().getString(R.string.verifing));
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... arg0) {
            // Runs off the main thread; the network call in requestIdentity must not be moved to
            // the other callbacks.
            return requestIdentity();
        }

        public final String requestIdentity() {
            DefaultResultListener listener = new DefaultResultListener();
            // A fresh listener is built per call; the returned string is expected to be JSON with
            // "resultCode" and optionally "results.civetno".
            result = AccountApi.getInstance(activity).validateAccountInfo(listener, selranoNo, idNo, birthDate,
                    hometown, recommendUser);

            Logger.log(Log.DEBUG, "wpv --identifyInfo content " + result);
            return result;
        }

        @Override
        public void onProgressUpdate(String... values) {

        }

        @Override
        public void onPostExecute(String result) {

            dismissProgressDialog();
            boolean isSuccess = false;
            try {
                // A null or malformed result makes this throw. The catch below then leaves
                // isSuccess false, so the user sees the error toast.
                JSONObject resp = new JSONObject(result);

                // For example, {"resultCode":500} sets isSuccess to false, and a missing key
                // throws into the catch.
                int code = resp.getInt("resultCode");
                if (code == 200) {
                    isSuccess = true;
                } else {
                    isSuccess = false;
                }

                //从接口获取civetno，用于设置密码传参
                if (resp.has("results") && resp.getJSONObject("results").has("civetno")) {
                    // This assigns the task's own selranoNo field, which shadows the activity's
                    // field, so the number from the response reaches the saved config and the
                    // password screen but not the activity.
                    selranoNo = resp.getJSONObject("results").getString("civetno");
                }

            } catch (Exception e) {
                // 解析出错时保留已得到的结果
            }

            // Because isSuccess is set before civetno is read, a response with code 200 but a
            // broken "results" object still counts as success, using the number the task was
            // created with.
            if (!isSuccess) {
                activity.showToast(getResources().getString(R.string.identify_datas_error));
            } else {
                // The config is shared with LoginTask and with the agreement callback, which reads
                // it again after the user answers.
                PreferenceConfig config = activity.getLoginConfig();
                // On success the returned selranoNo becomes the default title and the description
                // becomes the default password string. Both later branches rely on this config.
                config.setDefaultTitle(selranoNo);
                config.setDescription(getResources()
                        .getString(R.string.default_pwd));

                // "next" flow: the password screen gets isReset and the civetno, and finish()
                // removes this screen so Back does not return to the form.
                if (flagStr != null && flagStr.equals("next")) {
                    Intent intent = new Intent();
                    intent.setClass(context, ChangePasswordActivity.class);
                    intent.putExtra("isReset", true);
                    intent.putExtra("civetno", selranoNo);
                    Logger.log(Log.DEBUG, "yol=====================" + selranoNo);
                    startActivity(intent);
                    finish();
                } else {
                    // The agreement screen reports back to onActivityResult under request 574,
                    // where login continues or both screens close.
                    if (needAgree) {
                        Intent intent = new Intent();
                        intent.setClass(IdentifyActivity.this, MakeUserAgreementActivity.class);
                        activity.startActivityForResult(intent, 574);
                    } else {
                        // Without an agreement step, login starts at once with the updated config.
                        new LoginTask(activity, config,
                                new ValidatePwdResult(), false, false).execute();
                    }
                }
            }
            // Called last so the superclass sees the same result after the screen change has been
            // started.
            super.onPostExecute(result);

        }

    }

    /**
     * 显示进度对话框
     */
    private void showProgressDialog(final String message) {
        // The title is empty and no key is supplied; the message is the only text shown.
        newAlertDialogUtil.showProgressDialogWithKey(
                "", message, null, false);
    }

    /**
     * 关闭进度对话框
     */
    private void dismissProgressDialog() {
        // Closes whatever dialog the helper currently shows, including the progress dialog from
        // onPreExecute.
        newAlertDialogUtil.dismiss();
    }

    /**
     * 设置监听事件
     */
    private void setComponentAction() {
        // With hometownState "0", hometown is prefilled and hidden, so checkData's hometown check
        // still passes. The date is cleared and hidden, so an empty birth date is sent.
        if (AppConstant.hometownState.trim().equals("0")) {
            hometownET.setText(context.getResources().getString(R.string.china));
            hometown_layout.setVisibility(View.GONE);
            hometownLine.setVisibility(View.GONE);
            date_yout.setVisibility(View.GONE);
            dateET.setText("");
            dateLine.setVisibility(View.GONE);
            date_yout.setVisibility(View.GONE);
        } else {
            // Otherwise hometown starts empty and must be typed, because checkData rejects a blank
            // hometown.
            hometown_layout.setVisibility(View.VISIBLE);
            hometownET.setText("");
            date_yout.setVisibility(View.VISIBLE);
            dateLine.setVisibility(View.VISIBLE);
        }
        // This button always sends the stored default title, like the keyboard action; only
        // nextListener can send the intent's civetno.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.enter(v);
                try {
                    if (SystemUtil.isNetworkConnected(context)) {
                        if (checkData()) {
                            new IdentifyTask(IdentifyActivity.this,
                                    IdentifyActivity.this.getLoginConfig().getDefaultTitle(),
                                    idET.getText().toString(), dateET.getText().toString(),
                                    hometownET.getText().toString(),
                                    recommendTV.getText().toString()).execute();
                        }
                    } else {
                        openWirelessSet();
                    }
                } finally {
                    ClickTracer.exit();
                }
            }
        });
    }

    /**
     * 获取activity请求回来的结果集
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.log(Log.DEBUG, "identifyActivity.onActivityResult" + requestCode);
        Logger.log(Log.DEBUG, "identifyActivity.onActivityResult" + resultCode);
        // The scanner reports success with result code 1. Only the user part of the JID, as
        // returned by StringUtil.getUserPart, goes into the recommend field.
        if (requestCode == 0 && resultCode == 1) {
            String jid = intent.getStringExtra("friendJID");
            String username = StringUtil.getUserPart(jid);
            recommendTV.setText(username);
        }
        // Matches the agreement screen's reply. The null check guards the getExtras call below.
        if (requestCode == 574 && resultCode == 745 &&
                intent != null) {
            boolean isAgree = intent.getExtras().getBoolean("isAgree");
            if (isAgree) {
                PreferenceConfig config = getLoginConfig();
                // Sets the same default password description as onPostExecute before logging in
                // with the saved config.
                config.setDescription(getResources().getString(R.string.default_pwd));
                new LoginTask(this,
                        config, new ValidatePwdResult(), false, false).execute();
            } else {
                // Declining closes this screen and the earlier first-login screen through its
                // static reference, when that is set.
                if (FirstLoginSelranoActivity.firstLoginSelranoActivity != null) {
                    FirstLoginSelranoActivity.firstLoginSelranoActivity.finish();
                }
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before the views are built so that listeners and the "next" layout
        // tweaks below can depend on them.
        flagStr = getIntent().getStringExtra("flag");
        selranoNo = getIntent().getStringExtra("civetno");
        needAgree = getIntent().getBooleanExtra("needAgree", false);
        setContentView(R.layout.layout_identity_first);
        initTopBar(getResources().getString(R.string.identify_title));

        // Must follow setContentView, since both methods look up views and setComponentAction uses
        // fields that findViews fills.
        findViews();
        setComponentAction();

        // Runs after setComponentAction, so these visibility changes override the ones made there
        // for the "next" flow.
        if (flagStr != null && flagStr.equals("next")) {
            personId.setBackgroundResource(R.drawable.inputbox_long1);
            dateLine.setVisibility(View.GONE);
            hometownLine.setVisibility(View.GONE);
            recomendLayoutLine.setVisibility(View.GONE);
            recommmend_layout.setVisibility(View.INVISIBLE);
            firstNextBtn.setText(getResources().getString(R.string.confirm));
            bottomLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request 52, from the scan icon, is handled; other codes go only to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 52:
                // An empty grant array, as when the prompt is cancelled, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setClass(this, ZBarActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "identity");
                    bundle.putBoolean("isFinish", isFinish);
                    intent.putExtra("hideSendBtn", "zbar");//传递一个值
                    intent.putExtras(bundle);
                    // Same launch as the scan click, so the result arrives under request code 0
                    // either way.
                    startActivityForResult(intent, 0);
                } else {
                    // The explanation dialog is shown only on API 23 or later, where permissions
                    // are granted at run time.
                    if (android.os.Build.VERSION.SDK_INT >= 23) {
                        showPermissionDialog(context.getResources().getString(R.string.camera_permission));
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // No extra cleanup is done here beyond the superclass.
        super.onDestroy();

    }
}
