/*
 * Phone-number sign-in screen that collects an account identifier and a phone number, then asks
 * the account service on a background thread whether the two match. The phone number gets a
 * dialing code, taken from the locale at start-up or from a picker screen. The worker thread
 * passes the service's integer result to the handler field as the message's what value. On the
 * main thread the handler then either opens VerifCodeActivity with the phone, identifier and
 * ssoSid, or shows a dialog. Focus and text listeners recolor the underline views according to
 * AppContext.themeIndex. onDestroy nulls the handler so that a result arriving late is dropped.
 */
package com.raltarel.civetphone.app.ui;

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
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import app.util.ToastUtil;

import com.raltarel.civetphone.model.request.RequestParams;

import util.AccountHelper;
import com.raltarel.civetphone.util.NetworkUtil;
import util.StringUtil;

import api.bridge.AccountApi;
import logging.Logger;
import trace.ClickTrace;

public class LoginByPhoneActivity extends BaseActivity {
    public EditText usernameInput;

    public EditText phoneInput;

    public Button loginButton = null;

    public AccountApi accountService;

    public View usernameDivider;

    public View phoneDivider;

    /**
     * Full number sent to the service: countryCode followed by the trimmed input, with no
     * separator. It is set on each login click and read again by the handler when it builds the
     * verification intent.
     */
    public String phone;
    
    public LinearLayout firstLoginLayout;
    
    public TextView helpCenterText;

    /**
     * The empty default is replaced in onCreate by the launch intent's "ssoSid" extra, which
     * getStringExtra returns as null when absent. The value is forwarded unchanged to
     * VerifCodeActivity.
     */
    public String ssoSid = "";
    
	/**
	 * Assigned the current instance in onCreate, so it always refers to the most recently created
	 * screen.
	 */
	public static LoginByPhoneActivity loginByPhoneActivity;
    
    public LinearLayout loginOtherWaysLayout;
    
    public LinearLayout countryCodeLayout;
    
    public TextView versionText;
    
    /**
     * Always begins with "+". init sets it from the locale, and onActivityResult replaces it with
     * the picker's choice.
     */
    public String countryCode;
    
    public TextView countryCodeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transparentAndCoverStatusBar(this);

        setContentView(R.layout.activity_loginbyphone);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		// Theme 0 asks for dark status-bar icons over a light background. Any other theme passes
		// SYSTEM_UI_FLAG_VISIBLE (value 0), which clears that request.
		if(AppContext.themeIndex == 0){
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}else{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
		
		loginByPhoneActivity=this;
        
        Intent loginIntent = getIntent();
        // A missing extra makes ssoSid null here, not the empty string.
        ssoSid = loginIntent.getStringExtra("ssoSid");
        // Must run after setContentView, because init looks up every view by id.
        init();
    }

    /**
     * 初始化布局
     */
    public void init() {
    	
    	// Language setup runs before any view lookup below.
    	setLanguageTxt();
    	setLanguageBtn();
    	
        usernameInput = findViewById(R.id.ui_username_input);
        accountService = AccountApi.getInstance(context);
        
        loginOtherWaysLayout = (LinearLayout)findViewById(R.id.login_otherways_layout);
        ImageView phoneIconImageView = (ImageView)findViewById(R.id.ic_phone);
        usernameDivider = findViewById(R.id.username_div_h);
        phoneDivider = findViewById(R.id.phone_uder);
        
        ImageView arrowImageView = (ImageView)findViewById(R.id.arrow);
        
        countryCodeLayout = (LinearLayout)findViewById(R.id.countrycode);
        // On focus, the divider takes the highlight color for the theme. On blur, it returns to
        // the hint color only when the trimmed text is empty, so a filled field stays highlighted.
        // For a themeIndex other than 0 or 1, blur leaves the color unchanged.
        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                	if (AppContext.themeIndex == 1) {
                		usernameDivider.setBackgroundColor(getResources().getColor(R.color.edit_txt_color));
                	}else{
                		usernameDivider.setBackgroundColor(getResources().getColor(R.color.login_button));
                	}
                } else {
                    if (AppContext.themeIndex == 1 && TextUtils.isEmpty(usernameInput.getText().toString().trim())) {
                    	usernameDivider.setBackgroundColor(getResources().getColor(R.color.under_line_dark_hint));
                    } else if (AppContext.themeIndex == 0 && TextUtils.isEmpty(usernameInput.getText().toString().trim())) {
                    	usernameDivider.setBackgroundColor(getResources().getColor(R.color.under_line_light_hint));
                    }
                }
            }
        });
        
        usernameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit, including clearing the field, sets the same highlight color that focus
				// uses. The hint color comes back only through the blur branch above.
				if (AppContext.themeIndex == 0) {
            		usernameDivider.setBackgroundColor(getResources().getColor(R.color.login_button));
            	}else{
            		usernameDivider.setBackgroundColor(getResources().getColor(R.color.edit_txt_color));
            	}
			}
		});

        /*other login way*/
        loginOtherWaysLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The enter/exit pair sits in try/finally, so exit runs even if starting the
				// activity throws.
				ClickTrace.enter(v);
				try {
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					startActivity(intent);
				} finally {
					ClickTrace.exit();
				}
			}
		});
        
        /*first login*/
        firstLoginLayout = (LinearLayout)findViewById(R.id.first_login);
        // Opens ActivateAccountActivity; nothing is passed along and no result is awaited.
        firstLoginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTrace.enter(v);
				try {
					Intent intent = new Intent();
					intent.setClass(context, ActivateAccountActivity.class);
					startActivity(intent);
				} finally {
					ClickTrace.exit();
				}
			}
		});
        
        phoneInput = findViewById(R.id.ui_phoneno_input);
        // Same coloring rules as the username field, applied to the phone divider.
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                	if (AppContext.themeIndex == 1){
                		phoneDivider.setBackgroundColor(getResources().getColor(R.color.edit_txt_color));
                	}else{
                		phoneDivider.setBackgroundColor(getResources().getColor(R.color.login_button));
                	}
                } else {
                    if (AppContext.themeIndex == 1 && TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
                    	phoneDivider.setBackgroundColor(getResources().getColor(R.color.under_line_dark_hint));
                    	
                    } else if (AppContext.themeIndex == 0 && TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
                    	phoneDivider.setBackgroundColor(getResources().getColor(R.color.under_line_light_hint));
                    }
                }
            }
        });
        
        phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
            	if (AppContext.themeIndex == 0) {
            		phoneDivider.setBackgroundColor(getResources().getColor(R.color.login_button));
            	}else{
            		phoneDivider.setBackgroundColor(getResources().getColor(R.color.edit_txt_color));
            	}
			}
		});
        
        loginButton = findViewById(R.id.ui_login_btn);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTrace.enter(v);
                try {
                    // Hides the soft keyboard using the decor view's window token. peekDecorView
                    // returns null if the window has no decor yet, and then this step is skipped.
                    InputMethodManager inm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View decorView = getWindow().peekDecorView();
                    if (decorView != null) {
                        inm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
                    }

                    // Validation failures show their own toast, so nothing else happens on a false
                    // result.
                    if (checkData()) {
                        final String username = usernameInput.getText().toString().trim();
                        // Example: countryCode "+86" and input " 123456 " give "+86123456" after
                        // trimming.
                        phone = countryCode + phoneInput.getText().toString().trim();
                        // When offline, only a toast is shown and no request thread starts.
                        if (!NetworkUtil.isNetworkAvailable(context)) {
                            dismissProgressDialog1();
                            ToastUtil.show(getResources().getString(R.string.check_connection));
                        } else {
                            showProgressDialog(getResources().getString(R.string.check_selrano_dialog));
                            // checkPhoneAccount runs off the main thread. Its integer result is
                            // carried as message.what and handled in handleMessage.
                            new Thread(){
                                public void run() {
                                    int accountResult;
                                    // A local copy is taken because onDestroy nulls
                                    // accountService. If it is already null, a fresh instance is
                                    // fetched for this one call.
                                    AccountApi service = accountService;
                                    if(service == null)
                                        service = AccountApi.getInstance(context);
                                    accountResult = service.checkPhoneAccount(new RequestParams(), phone, username);
                                    Message message = new Message();
                                    message.what = accountResult;
                                    // the handler is cleared once the activity is destroyed
                                    Handler resultHandler = handler;
                                    if (resultHandler != null) {
                                        resultHandler.sendMessage(message);
                                    }
                                }
                            }.start();
                        }
                    }
                } finally {
                    ClickTrace.exit();
                }
            }
        });
        
        // Request code 0 is not checked in onActivityResult, so any OK result from any request
        // updates the code.
        countryCodeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClickTrace.enter(v);
				try {
					Intent intent = new Intent();
					intent.setClass(context, NewCountryCodeActivity.class);
					startActivityForResult(intent, 0);
				} finally {
					ClickTrace.exit();
				}
			}
		});
        
        countryCodeText = (TextView)findViewById(R.id.code);
        // Maps the locale code to a dialing code: "tw" to "+886", "en" to "+1", "cn" and any
        // unlisted code to "+86", and "ja" to "+81".
        String countryLang = AccountHelper.getLocaleCode();
        switch (countryLang) {
        case "tw":
            countryCode = "+886";
            break;
        case "en":
            countryCode = "+1";
            break;
        case "cn":
            countryCode = "+86";
            break;
        case "ja":
            countryCode = "+81";
            break;
        default:
            countryCode = "+86";
            break;
        }
        countryCodeText.setText(countryCode);
        
        versionText = (TextView)findViewById(R.id.app_version);
        // Must run after versionText is looked up, because setVersionName writes into it.
        setVersionName();
        
        helpCenterText = (TextView)findViewById(R.id.help_center);
        helpCenterText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTrace.enter(v);
				try {
					Intent intent = new Intent();
					intent.setClass(context, CustomerCenterActivity.class);
					startActivity(intent);
				} finally {
					ClickTrace.exit();
				}
			}
		});
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (resultCode == RESULT_OK) {
    		countryCode = "+" + data.getExtras().getString("countryCode");
    		Logger.log(Log.DEBUG, "countryCode===================" + countryCode);
    		countryCodeText.setText(countryCode);
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Shows "Version " followed by the package's versionName. If the package lookup fails, the
     * trace is printed and the layout's own text stays in place.
     */
    public final void setVersionName() {
    	PackageManager pm = getPackageManager();
    	try {
    		PackageInfo pInfo = pm.getPackageInfo(getPackageName(), 0);
    		String versionName = pInfo.versionName;
    		versionText.setText("Version " + versionName);
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Built with the no-argument Handler constructor, which binds to the constructing thread's
     * Looper, here the main thread. Each outcome first dismisses the first progress dialog.
     * Results -3, -5, 0, 4 and 5 show one alert whose button only closes it. 404 shows the same
     * texts, but its button also finishes this screen. 1 moves to verification. Every other value
     * shows the error dialog.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog1();
            switch (msg.what) {
                case -3:
                case -5:
                    dismissProgressDialog();
                    newAlertDialogUtil.showAlertDialog(context,dismissListener,context.getResources().getString(R.string.bunding_title_text),context.getResources().getString(R.string.use_id_login),context.getResources().getString(R.string.go_to_login_btn));
                    break;
                case 404:
                    dismissProgressDialog();
                    newAlertDialogUtil.showAlertDialog(context,finishListener,context.getResources().getString(R.string.bunding_title_text),context.getResources().getString(R.string.use_id_login),context.getResources().getString(R.string.go_to_login_btn));
                    break;
                case 0:
                    dismissProgressDialog();
                    newAlertDialogUtil.showAlertDialog(context,dismissListener,context.getResources().getString(R.string.bunding_title_text),context.getResources().getString(R.string.use_id_login),context.getResources().getString(R.string.go_to_login_btn));
                    break;
                case 1:
                    // Only this branch leaves newAlertDialogUtil's dialog undismissed before
                    // navigating.
                    Intent bindIntent = new Intent();
                    bindIntent.putExtra("ssoSid", ssoSid);
                    bindIntent.putExtra("phone", phone);
                    bindIntent.putExtra("from", "login");
                    // The identifier is re-read from the field at this moment, so edits made while
                    // the request ran are what gets forwarded. The phone, by contrast, is the
                    // stored value that was sent.
                    bindIntent.putExtra("identityno", usernameInput.getText().toString().trim());
                    bindIntent.setClass(context, VerifCodeActivity.class);
                    startActivity(bindIntent);
                    break;
                case 4:
                case 5:
                    dismissProgressDialog();
                    newAlertDialogUtil.showAlertDialog(context,dismissListener,context.getResources().getString(R.string.bunding_title_text),context.getResources().getString(R.string.use_id_login),context.getResources().getString(R.string.go_to_login_btn));
                    break;
                default:{
                    dismissProgressDialog();
                    newAlertDialogUtil.showErrorDialog(context, dismissListener, context.getResources().getString(R.string.code_send_error_text), context.getResources().getString(R.string.account_activate_error_bottom), context.getResources().getString(R.string.btn_back));
                    break;
                }
            }
        }
    };
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages are removed and the field is nulled. The worker's null check on the
        // handler then discards any result that arrives after destruction.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        // Nulling this forces a worker still running to fetch its own instance.
        accountService = null;
        if (newAlertDialogUtil != null) {
        	newAlertDialogUtil.dismiss();
        	newAlertDialogUtil=null;
        }
    }

    /**
     * Checks run in order: identifier empty, identifier containing "/", phone empty. The first
     * failure shows its toast and returns false. The phone number is not checked beyond being
     * non-empty.
     */
    public boolean checkData() {
        if (StringUtil.isEmpty(usernameInput.getText().toString().trim())) {
            ToastUtil.show(getResources().getString(R.string.account_cannot_be_empty));
            return false;
        } else if (usernameInput.getText().toString().trim().contains("/")) {
            ToastUtil.show(getResources().getString(R.string.civetno_first_input_error));
            return false;
        }else if(StringUtil.isEmpty(phoneInput.getText().toString().trim())){
            ToastUtil.show(getResources().getString(R.string.phone_no_can_not_empty));
            return false;
        }
        return true;
    }

    public final void showProgressDialog(String message) {
        // Shows a loading dialog with an empty title, the given message and no listener.
        newAlertDialogUtil.showLoadingDialog("",message,null,false);
    }


    public final void dismissProgressDialog() {
        // The null check covers calls made after onDestroy has cleared newAlertDialogUtil.
        if (newAlertDialogUtil != null) {
        	newAlertDialogUtil.dismiss();
        }
    }

    /**
     * Used for alert buttons that should only close the dialog and keep the user on this screen.
     */
    public View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTrace.enter(v);
            try {
                if (newAlertDialogUtil != null) {
                	newAlertDialogUtil.dismiss();
                }
            } finally {
                ClickTrace.exit();
            }
        }
    };

    /**
     * Used for the 404 result: it closes the dialog and then ends this activity.
     */
    public View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTrace.enter(v);
            try {
                if (newAlertDialogUtil != null) {
                	newAlertDialogUtil.dismiss();
                }
                finish();
            } finally {
                ClickTrace.exit();
            }
        }
    };

}
