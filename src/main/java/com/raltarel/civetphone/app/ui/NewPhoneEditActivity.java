/*
 * Lets the user pick a country dialing prefix and enter a phone number, then asks the server to
 * send a verification code to that number. Tapping either country row opens NewCountryCodeActivity
 * for a result, and onActivityResult writes the chosen prefix and name back into the views. The
 * send button checks the input, builds fullPhone from prefix plus number and, when READ_SMS is
 * granted, runs sendCodeToPhone on a background thread. onRequestPermissionsResult repeats that
 * request after a grant with code 59. Both paths post a Message to resultHandler, which on status
 * 1 opens VerifyCodeActivity with the full number, and onDestroy clears the handler so threads
 * that read it afterwards post nothing.
 */
package com.raltarel.civetphone.app.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.raltarel.civetphone.R;
import app.util.ToastUtil;

import api.bridge.AccountApi;

import app.model2.Counters;

import app.api.DefaultResultListener;

import logging.Logger;

import trace.ClickTracer;

import util.PermissionUtil;
import app.util.SystemUtil;

/**  
 *  手机号码绑定界面
 */
public class NewPhoneEditActivity extends BaseActivity {

    public LinearLayout countryCodeLayout;
    public EditText phoneInput;
    public TextView warnView,areaCodeView,countryNameView;
    public View phoneLine;
    public Button sendCodeButton;
    public String userAccount = "";
    public String areaCode;
    public String phoneNumber;
    /**
     * Set by the send click and read later by the worker thread, resultHandler and the permission
     * callback, so those all see the number built by the most recent click.
     */
    public String fullPhone;
    public String countryCode;
    public String countryName;
    public AccountApi requestSender;
    public static NewPhoneEditActivity instance;
    public static NewPhoneEditActivity getInstance() {
		return instance;
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_new_phone_edit);
        //初始化actionbar
        initTopBar(getResources().getString(R.string.phone_title));
    	//LoginConfig    		
    	userAccount = this.getLoginConfig().getUserAccount();
    	// 注册信息显示
        countryNameView = (TextView) this.findViewById(R.id.countryName);
        areaCodeView = (TextView) this.findViewById(R.id.Area);
        // These defaults stay in place until a country is picked, and the area code text is what
        // gets used as the prefix when sending.
        countryNameView.setText(getResources().getString(R.string.country_normal_name));
        areaCodeView.setText(getResources().getString(R.string.country_normal_code));
        
        // Obtained before init() so that the click handlers wired there find a sender ready.
        requestSender = AccountApi.getInstance(this.context);
        init();
    }
    
    
    public final void init() {
    	countryCodeLayout = (LinearLayout) this.findViewById(R.id.countryCode);
    	LinearLayout areaCodeLayout=(LinearLayout) this.findViewById(R.id.AreaCode);
    	
    	// Both rows open the same picker with request code 0 and "from" set to "register".
    	// onActivityResult does not look at the request code.
    	areaCodeLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// begin and end bracket the click in try/finally, so end still runs when the body
				// returns early or throws.
				ClickTracer.begin(arg0);
				try{
					Intent intent = new Intent(context, NewCountryCodeActivity.class);
					intent.putExtra("from", "register");
					startActivityForResult(intent, 0);
				} finally{ClickTracer.end();}
			}
		});
    	countryCodeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
				ClickTracer.begin(arg0);
				try{
					Intent intent = new Intent(context, NewCountryCodeActivity.class);
				    intent.putExtra("from", "register");
				    startActivityForResult(intent, 0);
				} finally{ClickTracer.end();}
                
            }
        });

        // 电话号码的编辑框View
    	phoneLine = this.findViewById(R.id.phoneLine);

        // 输入电话号码时的警示信息
        warnView = (TextView) this.findViewById(R.id.warnText);
        phoneInput = (EditText) this.findViewById(R.id.phoneno);

        // 电话号码输入状态
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            // Any text hides the warning and switches the underline colour, and emptying the field
            // restores the inactive colour without showing the warning again.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                	warnView.setVisibility(View.GONE);
                	phoneLine.setBackgroundColor(getResources().getColor(R.color.oa_title_text_link_color));
                } else {
                	phoneLine.setBackgroundColor(getResources().getColor(R.color.text_active_new));
                }
            }
        });

        // 发送验证码
        sendCodeButton = (Button) this.findViewById(R.id.SendCode);
        sendCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	ClickTracer.begin(v);
            	try{
            	
                areaCode = areaCodeView.getText().toString();
                phoneNumber = phoneInput.getText().toString().trim();
                String phoneInputStr = phoneInput.getText().toString();
                // The empty check uses the untrimmed text, so a field holding only spaces goes on
                // with phoneNumber trimmed to "".
                if (phoneInputStr.equals("")) {
                    warnView.setVisibility(View.VISIBLE);
                    phoneLine.setBackgroundColor(getResources().getColor(R.color.warning_line));
                } else {
                    // For the +886 prefix the number must be all digits and start with 1 to 9. For
                    // example, "912345678" passes, while "0912345678" shows a toast and returns
                    // without sending; the finally block still runs.
                    if(areaCode.equals("+886") && !phoneNumber.matches("^[1-9]\\d*$")){
                        ToastUtil.show(getResources().getString(R.string.phone_eidt_errormsg));
                        return;
                    }
                	// For example, "+886" and "912345678" give "+886912345678".
                	fullPhone = areaCode+phoneNumber;
                    // 59 为读取短信权限的请求码
                    if (PermissionUtil.checkPermission(NewPhoneEditActivity.this, Manifest.permission.READ_SMS, 59)) {
						if (SystemUtil.isNetworkConnected(context)) {
							// The network call runs off the UI thread, and its outcome comes back
							// as what 1 with the Counters in obj, or what 0 with no obj when the
							// call returns null.
							new Thread() {
								@Override
								public void run() {
									Counters result = requestSender.sendCodeToPhone(new DefaultResultListener(),userAccount, fullPhone);
									Message message = new Message();
									if (result != null) {
										message.what = 1;
										message.obj = result;
									} else {
										message.what = 0;
									}
									// Read once into a local so the null check and the send use
									// the same reference even if onDestroy clears the field
									// meanwhile.
									Handler handler = resultHandler;
									if (handler != null) {
										handler.sendMessage(message);
									}
								}
							}.start();
						} else {
							ToastUtil.show(getResources().getString(R.string.check_connection));
						}
					}
                }
            	} finally{ClickTracer.end();}
            }
        });

    }

    // 国际区号和国家名显示
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            // The picker's code is stored without a plus sign and gets one added for display, so
            // "886" is shown as "+886".
            countryCode = extras.getString("countryCode");
            countryName = extras.getString("countryName");
            Logger.log(Log.DEBUG, "countryName==================="+countryName);
            Logger.log(Log.DEBUG, "countryCode==================="+countryCode);
            areaCodeView.setText("+"+countryCode);
            countryNameView.setText(countryName);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created with no Looper argument during field setup on the main thread, so handleMessage runs
     * on the UI thread and may touch views and start activities.
     */
    public Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // obj is null when what is 0. The cast allows that, and result is only dereferenced
            // under what == 1.
            Counters result = (Counters) msg.obj;
            if (msg.what == 1) {
                // Status 1 moves on to code entry and closes this screen. -1, 0 and -3 each show
                // their own message, and any other status falls back to the connection message.
                if (result.getCurrent() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("phone", fullPhone);
                    intent.setClass(NewPhoneEditActivity.this, VerifyCodeActivity.class);
                    startActivity(intent);
                    NewPhoneEditActivity.this.finish();
                } else if (result.getCurrent() == -1) {
                    ToastUtil.show(getResources().getString(R.string.phone_bund_errormsg));

                } else if (result.getCurrent() == 0) {
                    ToastUtil.show(getResources().getString(R.string.phone_unknow_num));
                } else if (result.getCurrent() == -3) {
                    ToastUtil.show(getResources().getString(R.string.phone_validate_less_than_one_minute));
                } else {
                    ToastUtil.show(getResources().getString(R.string.check_connection));
                }
            } else {
                ToastUtil.show(getResources().getString(R.string.check_connection));
            }

        }
    };
    @Override
    public void onDestroy() {
    super.onDestroy();
        // Pending messages are removed and the field is cleared, so a worker that reads
        // resultHandler after this point skips posting to a destroyed activity.
        requestSender = null;
        if (newAlertDialogUtil!=null) {
        	newAlertDialogUtil.dismiss();
        	newAlertDialogUtil = null;
		}
        resultHandler.removeCallbacksAndMessages(null);
        resultHandler = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. An empty array, as for a cancelled prompt, sends
        // nothing.
        if (requestCode == 59 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
        	Logger.log(Log.DEBUG, "tq近來1");
        	if (SystemUtil.isNetworkConnected(context)) {
				new Thread() {
					@Override
					public void run() {
						// Same body as the click path. It relies on fullPhone having been set by
						// the click that triggered the permission prompt.
						Counters result = requestSender.sendCodeToPhone(new DefaultResultListener(),userAccount, fullPhone);
						Message message = new Message();
						if (result != null) {
							message.what = 1;
							message.obj = result;
						} else {
							message.what = 0;
						}
						Handler handler = resultHandler;
						if (handler != null) {
							handler.sendMessage(message);
						}
					}
				}.start();
			} else {
				ToastUtil.show(getResources().getString(R.string.check_connection));
			}
        }
    }

}
