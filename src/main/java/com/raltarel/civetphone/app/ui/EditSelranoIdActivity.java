/*
 * Lets the user set a new account id: input is checked locally, confirmed in a dialog, then sent
 * to the server by SelranoIdUpdateTask, an AsyncTask. The next button requires a network
 * connection, then checkData, then confirmation; only the confirm path starts the task. The task's
 * integer result selects a toast, and on success also writes the new id to the local VCard store
 * and closes the activity. One DialogHelper, created in onCreate, serves both the confirmation and
 * the progress dialog.
 */
package com.raltarel.civetphone.app.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.ByteLengthFilter;
import app.util.ToastUtil;

import app.store.VCardDao;

import trace.ClickTracer;

import api.bridge.AccountApi;
import app.api.DefaultResultListener;

import util.StringUtil;
import app.util.SystemUtil;

import app.dialog.DialogHelper;

/**
 * 修改CivetId类
 * 包括清除、下一步按钮的操作，以及验证输入CivetId有效性的处理
 */
public class EditSelranoIdActivity extends BaseActivity {
    public ImageView clearButton;
    public EditText selranoIdEdit;
    public TextView selranoNoText;
    public TextView inputPromptText;
    public Button nextButton;
    
    public View.OnClickListener clearClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View arg0) {
            // onClickEnd sits in finally so it pairs with onClickStart even if the body throws.
            ClickTracer.onClickStart(arg0);
            try {
                selranoIdEdit.setText("");
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };
    
    public View.OnClickListener nextClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View arg0) {
            ClickTracer.onClickStart(arg0);
            try {
                // Without network no check or dialog runs; openWirelessSet is called instead.
                if (SystemUtil.isNetworkConnected(context)) {
                    if (checkData()) {
                        // The untrimmed text is sent, the same string checkData validated.
                        final String selranoId = selranoIdEdit.getText().toString();
                        // The first listener dismisses and starts the update task; the second only
                        // dismisses. The message is the prompt string with the new id appended.
                        newAlertDialogUtil.showAlertDialog(
                    		"",
                    		getResources().getString(R.string.edit_civetid_alert_prompt) + selranoId, 
                    		context.getResources().getString(R.string.cancel),
                    		context.getResources().getString(R.string.confirm),
                    		new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    newAlertDialogUtil.dismiss();
                                    new SelranoIdUpdateTask(selranoId).execute();
                                }
                            }, 
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    newAlertDialogUtil.dismiss();
                                }
                            }
                        );
                    }
                } else {
                    openWirelessSet();
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };
    
    /**
     * 检查输入
     * @return boolean true代表检查通过 反之则不通过
     *
     */
    public final boolean checkData() {
        // Checks run in order and stop at the first failure, showing only its toast.
        boolean result = true;
        String civetcode = selranoIdEdit.getText().toString();
        // Trimmed only for the blank test; later checks use the raw text, so leading or trailing
        // spaces fail the pattern.
        if (StringUtil.isBlank(civetcode.trim())) {
            result = false;
            ToastUtil.showToast(getResources().getString(R.string.account_cannot_be_empty));
        } else if (civetcode.equalsIgnoreCase(getLoginConfig().getUsername())) {
            result = false;
            ToastUtil.showToast(getResources().getString(R.string.edit_civetid_warn));
        } else if (!civetcode.matches("^[a-zA-Z][a-zA-Z0-9]{1,29}$")) {
            result = false;
            ToastUtil.showToast(getResources().getString(R.string.edit_civetid_error));
        }
        return result;
    }
    
    /**
     * Created in onCreate; the next listener and the update task both use it, so neither may run
     * before onCreate.
     */
    public DialogHelper newAlertDialogUtil;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_civetid_layout);
        initTopBar(getResources().getString(R.string.set_selrano_id));
        newAlertDialogUtil = new DialogHelper(this);
        initView();
    }
    
    /**
     * 初始化控件
     */
    public final void initView() {
        selranoNoText = (TextView) findViewById(R.id.civetno_text);
        selranoNoText.setText(getResources().getString(R.string.selrano_id));
        //添加说明文字
        inputPromptText = (TextView) findViewById(R.id.input_prompt_text);
        inputPromptText.setText(getResources().getString(R.string.civetid_input_prompt));
        
        clearButton = (ImageView) findViewById(R.id.clear_civetno_edit);
        clearButton.setOnClickListener(clearClickListener);
        selranoIdEdit = (EditText) findViewById(R.id.civetno_edit);
        // The filter is given 30, the same maximum the pattern in checkData allows.
        selranoIdEdit.setFilters(new ByteLengthFilter[] {new ByteLengthFilter(30)});
        // Set before the watcher is added, so afterTextChanged is not triggered; the clear
        // button's first visibility comes from the layout.
        selranoIdEdit.setText("");
        nextButton = (Button) findViewById(R.id.nextBtn);
        nextButton.setOnClickListener(nextClickListener);
        
        selranoIdEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the button's space so the row does not shift.
                if (s.length() <= 0) {
                    // 不显示
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    // 显示
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * The new id arrives through the constructor; execute params are not read. The result is a
     * server code, or -1 when no request was made.
     */
    public class SelranoIdUpdateTask extends AsyncTask<String, Integer, Integer> {
        
        public AccountApi apiClient = null;
        public String newSelranoId = "";
        
        public SelranoIdUpdateTask(String selranoId) {
            apiClient = new AccountApi(context);
            newSelranoId = selranoId;
        }
        
        @Override
        public Integer doInBackground(String... params) {
            Integer result = -1;
            // Checked again because the network may drop between the click and this background
            // run.
            if (SystemUtil.isNetworkConnected(context)) {
                result = apiClient.changeSelranoNo(new DefaultResultListener(), getLoginConfig().getUsername(), newSelranoId);
            }
            return result;
        }
        
        @Override
        public void onProgressUpdate(Integer... progress) {
            
        }

        @Override
        public void onPreExecute() {
            // Any key, not only back, cancels the task and closes the dialog, and the key is
            // always consumed. Once cancelled, AsyncTask calls onCancelled instead of
            // onPostExecute, so no result toast appears.
            newAlertDialogUtil.showProgressDialogWithKey("", "", new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    cancel(true);
                    newAlertDialogUtil.dismiss();
                    return true;
                }
            }, true);
        }
        
        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The progress dialog closes before the result is examined, whatever the code.
            newAlertDialogUtil.dismiss();
            if (result == 0) {
                // 保存当前帐号的civet Id
                VCardDao.getInstance(context).updateVCardField(
                		"selrano_id", newSelranoId, StringUtil.addDefaultDomain(getLoginConfig().getUsername()));
                VCardInfo vCardInfo = VCardDao.getInstance(context).getVCardInfo(
                		StringUtil.addDefaultDomain(getLoginConfig().getUsername()));
                // The selrano_id field above is updated even when no card is returned here.
                if (vCardInfo != null) {
                    vCardInfo.setSelranoId(newSelranoId);
                }
                finish();
                ToastUtil.showToast(getResources().getString(R.string.set_civetid_success));
            } else if (result == 1) {
                ToastUtil.showToast(getResources().getString(R.string.cound_not_change_again));
            } else if (result == 2) {
                ToastUtil.showToast(getResources().getString(R.string.civetno_already_having));
            } else if (result == 3) {
                ToastUtil.showToast(getResources().getString(R.string.civetno_cant_startwith_selrano));
            } else if (result == 4) {
                ToastUtil.showToast(getResources().getString(R.string.server_error));
            } else if (result == -1) {
                // -1 is also what doInBackground returns when the network was unavailable, so that
                // case shows this message too.
                ToastUtil.showToast(getString(R.string.io_exception));
            }
        }
    }
}
