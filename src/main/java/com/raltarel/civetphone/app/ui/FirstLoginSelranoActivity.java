/*
 * Collects an account number, checks it with the server and sends the user on to the next login
 * step. The Next button and the keyboard's next action run the same sequence: network check,
 * non-blank check, progress dialog, then a ValidateAccountTask that calls
 * AccountApi.checkAccountDevice with the saved token. The task's onPostExecute dismisses the
 * progress dialog held in newAlertDialogUtil and reacts to the result code. On success it saves
 * the account into the login preferences and opens IdentifyActivity; other codes show a toast or a
 * confirm dialog. The response is kept in validatePwdResult so onActivityResult can start
 * LoginTask when the agreement prompt returns. onDestroy nulls newAlertDialogUtil, and any task
 * result that arrives after that is ignored.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import app.util.ToastUtil;

import app.account.LoginTask;
import app.api.DefaultResultListener;
import api.bridge.AccountApi;
import app.dialog.DialogHelper;
import logging.Logger;
import app.model2.PreferenceConfig;
import app.model2.ValidatePwdResult;
import trace.ClickTracer;
import util.StringUtil;
import app.util.SystemUtil;

public class FirstLoginSelranoActivity extends BaseActivity
{
    private TextView registerBtn;
    
    /**
     * Holds the typed account number; its raw, untrimmed text is what gets validated and saved.
     */
    private EditText edt_username;
    
    /**
     * Clear icon, shown only while the account field has text.
     */
    private ImageView clearSelranoIdImgV;
    
    /**
     * Progress dialog for the validation request; onDestroy sets it to null, and
     * ValidateAccountTask.onPostExecute takes null to mean the screen is gone and returns without
     * touching the UI.
     */
    public DialogHelper newAlertDialogUtil;
    
    /**
     * Assigned to the newest instance in onCreate and cleared in onDestroy while it still holds
     * that instance.
     */
    public static FirstLoginSelranoActivity firstLoginSelranoActivity;
    
    private Button nextButton;
    
    /**
     * Login preferences read once in initView; its token is sent with every validation and its
     * default title prefills the account field.
     */
    private PreferenceConfig loginConfig;
    
    /**
     * Response of the last finished validation; onActivityResult reads its org id, so an agreement
     * result has to follow a completed validation.
     */
    private ValidatePwdResult validatePwdResult;
    
    private void initView()
    {
        loginConfig = getLoginConfig();
        Logger.log(Log.DEBUG, "dbg==============initView==============loginConfig == " + loginConfig);
        clearSelranoIdImgV = (ImageView) findViewById(R.id.clear_selranoIdEt);
        clearSelranoIdImgV.setOnClickListener(clearSelranoIdContent);
        edt_username = (EditText) findViewById(R.id.civetno_edit);
        nextButton = (Button) findViewById(R.id.nextBtn);
        nextButton.setOnClickListener(nextListener);
        registerBtn = (TextView) findViewById(R.id.registerBtn);
        registerBtn.setOnClickListener(registerListener);
        // The register entry is wired up but hidden, so the user never sees it while it stays
        // GONE.
        registerBtn.setVisibility(View.GONE);
        edt_username.addTextChangedListener(new TextWatcher()
        {
            
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                
            }
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            // Runs after every edit, including the setText calls from init and the clear icon, so
            // the icon's visibility follows the field's current length.
            public void afterTextChanged(Editable s)
            {
                if (s.length() <= 0)
                {
                    clearSelranoIdImgV.setVisibility(View.INVISIBLE);
                }
                else
                {
                    clearSelranoIdImgV.setVisibility(View.VISIBLE);
                }
            }
        });
        
        edt_username.setOnEditorActionListener(onEditorActionListener);
        
    }
    
    /**
     * Keyboard counterpart of nextListener: same checks and the same task, but only for the IME
     * next action; every other action falls through to the default branch.
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener()
    {
        
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            switch (actionId)
            {
                case EditorInfo.IME_ACTION_NEXT:
                    if (SystemUtil.isNetworkConnected(context))
                    {
                        if (checkData())
                        {
                            String selranoNo = edt_username.getText().toString();
                            newAlertDialogUtil
                                    .showProgressDialogWithKey("", context.getResources().getString(R.string.verifing), null, false);
                            new ValidateAccountTask(FirstLoginSelranoActivity.this, selranoNo, "first").execute();
                        }
                    }
                    else
                    {
                        // Without a network the user is sent to the wireless settings instead of
                        // getting a toast.
                        openWirelessSet();
                    }
                    
                    break;
                
                default:
                    break;
            }
            
            // Returning false leaves the action unconsumed, so the editor's default handling for
            // it still runs.
            return false;
        }
    };
    
    /**
     * Validates one account off the UI thread; as an inner class it can write validatePwdResult
     * and call the enclosing screen's finish.
     */
    public class ValidateAccountTask extends AsyncTask<String, Integer, ValidatePwdResult>
    {
        public BaseActivity activity;
        
        public Context context;
        
        public String account;
        
        public String flag;
        
        /**
         * Separate dialog used only for the leave-or-stay prompt of result codes 1 and 2, bound to
         * the same activity.
         */
        public DialogHelper progressDialogUtil;
        
        /**
         * Set in the background by validateAccount and read again in onPostExecute; it is the same
         * object that doInBackground returns.
         */
        public ValidatePwdResult result;
        
        public DialogInterface.OnClickListener leaveListener = new DialogInterface.OnClickListener()
        {
            
            public void onClick(DialogInterface dialog, int which)
            {
                progressDialogUtil.dismiss();
                // Resolves to the enclosing FirstLoginSelranoActivity, since AsyncTask has no
                // finish method.
                finish();
            }
        };
        
        public DialogInterface.OnClickListener stayListener = new DialogInterface.OnClickListener()
        {
            
            public void onClick(DialogInterface dialog, int which)
            {
                progressDialogUtil.dismiss();
            }
        };
        
        public ValidateAccountTask(BaseActivity activity, String account, String flag)
        {
            super();
            this.account = account;
            this.activity = activity;
            context = activity.getContext();
            this.flag = flag;
            progressDialogUtil = new DialogHelper(this.activity);
        }
        
        @Override
        public void onPreExecute()
        {
            
        }
        
        @Override
        public ValidatePwdResult doInBackground(String... params)
        {
            return validateAccount();
        }
        
        @Override
        public void onPostExecute(ValidatePwdResult result0)
        {
            super.onPostExecute(result0);
            // A null helper means onDestroy already ran, so the result is dropped instead of
            // showing dialogs on a destroyed screen.
            if (((FirstLoginSelranoActivity)activity).newAlertDialogUtil == null)
            {
                return;
            }
            if (result0 != null && result != null)
            {
                // Kept on the activity for onActivityResult, which builds the login from this same
                // response.
                validatePwdResult = result;
                switch (result0.getResultCode())
                {
                    // Code 0 means the account is accepted: it becomes both the default title and
                    // the server in the saved preferences, the org id becomes the nickname, and
                    // IdentifyActivity is opened.
                    case 0:
                        ((FirstLoginSelranoActivity)activity).newAlertDialogUtil.dismiss();
                        Logger.log(Log.DEBUG, "dbg==============validateResult========== == " + result.getSelranoNo());
                        Logger.log(Log.DEBUG, "dbg==============validateResult========== == " + account);
                        PreferenceConfig config = activity.getLoginConfig();
                        config.setDefaultTitle(account);
                        config.setServer(account);
                        config.setNickname(result.getOrgId());
                        activity.saveLoginConfig(config);
                        Intent intent = new Intent();
                        intent.setClass(context, IdentifyActivity.class);
                        // Both callers in this class pass "first", so the flag and the response's
                        // needAgree value are attached for them.
                        if (flag.equals("first"))
                        {
                            intent.putExtra("flag", "first");
                            intent.putExtra("needAgree", result.isNeedAgree());
                        }
                        activity.startActivity(intent);
                        break;
                    
                    case -1:
                        ((FirstLoginSelranoActivity)activity).newAlertDialogUtil.dismiss();
                        activity.showToast(context.getResources().getString(R.string.civetno_first_input_error));
                        break;
                    
                    // Codes 1 and 2 share a confirm dialog: leaveListener closes this screen, and
                    // stayListener only dismisses the dialog so the user can edit the number.
                    case 1:
                    case 2:
                        ((FirstLoginSelranoActivity)activity).newAlertDialogUtil.dismiss();
                        progressDialogUtil
                                .showAlertDialog("",
                                                 context.getResources().getString(R.string.civetno_first_login_prompt),
                                                 context.getResources().getString(R.string.cancel),
                                                 context.getResources().getString(R.string.confirm),
                                                 leaveListener,
                                                 stayListener);
                        break;
                    
                    case 500:
                        ((FirstLoginSelranoActivity)activity).newAlertDialogUtil.dismiss();
                        activity.showToast(context.getResources().getString(R.string.getmessage_false));
                        break;
                    
                    case -2:
                        ((FirstLoginSelranoActivity)activity).newAlertDialogUtil.dismiss();
                        activity.showToast(context.getResources().getString(R.string.disable_account));
                        break;
                    default:
                        break;
                }
            }
            else
            {
                //检测请求ValidatePwdResult 为空
                if (result0 != null && result == null)
                {
                    ((FirstLoginSelranoActivity)activity).newAlertDialogUtil.dismiss();
                    activity.showToast(context.getResources().getString(R.string.getmessage_false));
                }
            }
        }
        
        @Override
        public void onProgressUpdate(Integer... values)
        {
            
        }
        
        /**
         * Never returns null: when the API yields no result an empty ValidatePwdResult is
         * substituted, so onPostExecute still receives an object and its result code picks the
         * branch.
         */
        public final ValidatePwdResult validateAccount()
        {
            AccountApi api = AccountApi.getInstance(activity);
            DefaultResultListener listener = new DefaultResultListener();
            // The token comes from the login preferences read in initView.
            result = api.checkAccountDevice(listener, account, loginConfig.getToken());
            if (result != null)
            {
                return result;
            }
            else
            {
                result = new ValidatePwdResult();
            }
            return result;
        }
        
    }
    
    @Override
    public void onCreate(Bundle b)
    {
        super.onCreate(b);
        setContentView(R.layout.first_login_layout);
        initTopBar(context.getResources().getString(R.string.input_number));
        firstLoginSelranoActivity = this;
        newAlertDialogUtil = new DialogHelper(this);
        // initView has to come first, because init writes into edt_username and reads loginConfig,
        // and both are assigned in initView.
        initView();
        init();
    }
    
    private void init()
    {
        // A user_name extra from the caller takes precedence over the saved default title.
        if (getIntent().getStringExtra("user_name") != null)
        {
            edt_username.setText(getIntent().getStringExtra("user_name"));
        }
        else
        {
            edt_username.setText(loginConfig.getDefaultTitle());
        }
        
    }
    
    private View.OnClickListener clearSelranoIdContent = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Begin and end are paired in try/finally so the trace is closed even if the handler
            // throws; the other click listeners follow the same pattern.
            ClickTracer.begin(v);
            try
            {
                edt_username.setText("");
            }
            finally
            {
                ClickTracer.end();
            }
        }
    };
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (newAlertDialogUtil != null)
        {
            newAlertDialogUtil.dismiss();
        }
        // Nulling the helper is what makes a ValidateAccountTask that is still running skip its UI
        // work.
        newAlertDialogUtil = null;
        // Clears the static handle only if no newer instance has replaced it.
        if (firstLoginSelranoActivity == this)
        {
            firstLoginSelranoActivity = null;
        }
    }
    
    private View.OnClickListener nextListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ClickTracer.begin(v);
            try
            {
                if (SystemUtil.isNetworkConnected(context))
                {
                    if (checkData())
                    {
                        // The untrimmed text is sent; checkData only rejects input whose trimmed
                        // text is blank.
                        String account = edt_username.getText().toString();
                        newAlertDialogUtil
                                .showProgressDialogWithKey("", context.getResources().getString(R.string.verifing), null, false);
                        new ValidateAccountTask(FirstLoginSelranoActivity.this, account, "first").execute();
                    }
                }
                else
                {
                    openWirelessSet();
                }
            }
            finally
            {
                ClickTracer.end();
            }
        }
    };
    
    private View.OnClickListener registerListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            ClickTracer.begin(v);
            try
            {
                Intent it = new Intent();
                it.setClass(context, RegisterActivity.class);
                startActivity(it);
            }
            finally
            {
                ClickTracer.end();
            }
        }
    };
    
    private boolean checkData()
    {
        boolean valid = true;
        // The trimmed copy is used only for this blank test, e.g. "  " is rejected while " 123 "
        // passes and is submitted with its spaces.
        String account = edt_username.getText().toString().trim();
        if (StringUtil.isBlank(account))
        {
            ToastUtil.show(getResources().getString(R.string.account_cannot_be_empty));
            valid = false;
        }
        return valid;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the user agreement prompt
        if (requestCode == 574 && resultCode == 745)
        {
            if (data != null)
            {
                // Agreeing saves the account with the default password string as description, then
                // starts LoginTask with the stored validation result; declining closes this
                // screen.
                boolean isAgree = data.getExtras().getBoolean("isAgree");
                if (isAgree)
                {
                    PreferenceConfig config = getLoginConfig();
                    config.setDefaultTitle(edt_username.getText().toString());
                    config.setServer(edt_username.getText().toString());
                    config.setDescription(getResources().getString(R.string.default_pwd));
                    config.setNickname(validatePwdResult.getOrgId());
                    saveLoginConfig(config);
                    new LoginTask(this, config, validatePwdResult, true, true).execute();
                }
                else
                {
                    finish();
                }
            }
        }
    }
    
}
