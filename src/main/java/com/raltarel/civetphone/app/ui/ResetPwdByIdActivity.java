/*
 * Collects an ID number and a phone number for the selranoNo taken from the intent, and sends them
 * for verification. onCreate reads selranoNo first, then init() wires the inputs, the country-code
 * picker, the help link, the tip toggle and the next-step button. Tapping next checks that both
 * fields are filled, joins countryCode with the phone text and runs AccountApi.verifyIdentity on a
 * background thread. The integer result goes through messageHandler on the main thread, which
 * opens the code screen or shows a toast. countryCode starts from the app language and is replaced
 * when the picker returns RESULT_OK.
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

import api.bridge.AccountApi;

import logging.Logger;

import trace.ClickTrace;

/**
 * Verifies an ID number and phone number for the selranoNo passed in the intent. A success result
 * opens VerifCodeActivity.
 */
public class ResetPwdByIdActivity extends BaseActivity{
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd_by_id);
		// Layout-no-limits plus the transparent status bar lets content draw under it; themeIndex
		// 0 asks for dark status icons, and any other value resets the flags to
		// SYSTEM_UI_FLAG_VISIBLE.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		BaseActivity.transparentAndCoverStatusBar(this);
		if (AppContext.themeIndex == 0) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		} else {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
		// Runs before init(). selranoNo is null if the intent has no "selranoNo" extra, and that value
		// is passed unchanged to verifyIdentity.
		readSelranoNo();
		init();
        setBackButton();
    }
    /**
     * Held only between init() and onDestroy; the worker thread falls back to
     * AccountApi.getInstance if it finds this null.
     */
    private AccountApi registrationService;
    private String countryCode;
    private LinearLayout countryCodeLayout; //国际代码
    private TextView countryCodeText; //国际代码
    private TextView versionText; //版本
    /**
     * Filled by getCode and reused by messageHandler as the "phone" extra, so the number sent on
     * is exactly the one that was verified.
     */
    private String phoneWithCode = ""; //国际代码加手机号的字符串
    private String idNumber = ""; //证件号
    private String selranoNo = "";
    private EditText phoneInput, idInput;
    private Button nextStepButton = null;
    private TextView helpCenterText; //帮助中心
	private LinearLayout tipTopContainer, tipContainer;
	private ImageView tipImage;
	private boolean tipExpanded = false;
    private View idUnderline, phoneUnderline;//电话、ID下划线
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending results are removed and the field is then nulled, so a verification thread that
		// finishes after the page is gone finds no handler and drops its result.
		messageHandler.removeCallbacksAndMessages(null);
		messageHandler = null;
		registrationService = null;
		if (newAlertDialogUtil != null) {
			newAlertDialogUtil.dismiss();
			newAlertDialogUtil = null;
		}
	}

	private void init() {
		registrationService = AccountApi.getInstance(context);
		setLanguageTxt();
		setLanguageBtn();
		idUnderline = findViewById(R.id.id_under);
		phoneUnderline = findViewById(R.id.phone_under);
		
        phoneInput = (EditText) findViewById(R.id.ui_phoneno_input);
        idInput = (EditText) findViewById(R.id.ui_id_input);
		// Focus gained sets the underline to the accent colour for the theme. Focus lost only
		// recolours it to a hint colour when the trimmed text is empty, and only for themeIndex 0
		// or 1; otherwise the underline keeps its current colour.
		idInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus){
					if (AppContext.themeIndex == 1
							&& TextUtils.isEmpty(getIdInput(ResetPwdByIdActivity.this).getText().toString().trim())) {
						getIdUnderline(ResetPwdByIdActivity.this).setBackgroundColor(getResources().getColor(R.color.under_line_dark_hint));
					} else if (AppContext.themeIndex == 0
							&& TextUtils.isEmpty(getIdInput(ResetPwdByIdActivity.this).getText().toString().trim())) {
						getIdUnderline(ResetPwdByIdActivity.this).setBackgroundColor(getResources().getColor(R.color.under_line_light_hint));
					}
				} else {
					if (AppContext.themeIndex == 1) {
						getIdUnderline(ResetPwdByIdActivity.this).setBackgroundColor(getResources().getColor(R.color.edit_txt_color));
					} else {
						getIdUnderline(ResetPwdByIdActivity.this).setBackgroundColor(getResources().getColor(R.color.login_button));
					}
				}
			}
		});
		// Any edit, deletion included, puts the underline back to the active colour. themeIndex 0
		// gives login_button and every other value gives edit_txt_color.
		idInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (AppContext.themeIndex == 0) {
					getIdUnderline(ResetPwdByIdActivity.this).setBackgroundColor(getResources().getColor(R.color.login_button));
				}else {
					getIdUnderline(ResetPwdByIdActivity.this).setBackgroundColor(getResources().getColor(R.color.edit_txt_color));
				}
			}
		});
		phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus){
					if (AppContext.themeIndex == 1
							&& TextUtils.isEmpty(getPhoneInput(ResetPwdByIdActivity.this).getText().toString().trim())) {
						getPhoneUnderline(ResetPwdByIdActivity.this).setBackgroundColor(getResources().getColor(R.color.under_line_dark_hint));
					} else if (AppContext.themeIndex == 0
							&& TextUtils.isEmpty(getPhoneInput(ResetPwdByIdActivity.this).getText().toString().trim())) {
						getPhoneUnderline(ResetPwdByIdActivity.this).setBackgroundColor(getResources().getColor(R.color.under_line_light_hint));
					}
				} else {
					if (AppContext.themeIndex == 1) {
						getPhoneUnderline(ResetPwdByIdActivity.this).setBackgroundColor(getResources().getColor(R.color.edit_txt_color));
					} else {
						getPhoneUnderline(ResetPwdByIdActivity.this).setBackgroundColor(getResources().getColor(R.color.login_button));
					}
				}
			}
		});
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (AppContext.themeIndex == 0) {
					getPhoneUnderline(ResetPwdByIdActivity.this).setBackgroundColor(getResources().getColor(R.color.login_button));
				}else {
					getPhoneUnderline(ResetPwdByIdActivity.this).setBackgroundColor(getResources().getColor(R.color.edit_txt_color));
				}
			}
		});
        countryCodeLayout = (LinearLayout) findViewById(R.id.countrycode);
        countryCodeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				// Enter and exit are paired in try/finally, so onClickExit runs even if starting
				// the picker throws.
				ClickTrace.onClickEnter(v);
				try {
					Intent intent = new Intent();
					intent.setClass(context, NewCountryCodeActivity.class);
					// Request code 0 is not checked in onActivityResult; only the result code
					// decides whether the picked code is applied.
					startActivityForResult(intent, 0);
				} finally {
					ClickTrace.onClickExit();
				}
            }
        });

		/*
		 * tw           +886
		 * en           +1
		 * ja           +81
		 * 其他          +86
		 */
        countryCodeText = (TextView) findViewById(R.id.code);
		// Example: a language of "ja" sets "+81". A language outside the three cases, such as
		// "zh", falls to "+86".
		switch (AccountHelper.getLanguage()) {
			case "tw":
				countryCode = "+886";
				break;
			case "en":
				countryCode = "+1";
				break;
			case "ja":
				countryCode = "+81";
				break;
			default:
				// CN环境
				countryCode = "+86";
				break;
		}
        countryCodeText.setText(countryCode);

        versionText = (TextView)findViewById(R.id.app_version);
        setVersionName();

        nextStepButton = (Button) findViewById(R.id.next_step_btn);
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
				ClickTrace.onClickEnter(view);
				try {
				// 点击空白处 收起软键盘
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//获取管理对象
				// peekDecorView can return null before the window has a decor view, so the
				// keyboard is hidden only when one exists.
				View decorView = getWindow().peekDecorView();
				if (decorView != null) {
					//强制关闭软键盘
					inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
				}

				// The checks run in order: both fields filled, both empty, ID empty, phone empty.
				// The last branch is reached only when the phone is empty and the ID is not. Each
				// test trims the text, so input made only of spaces counts as empty.
				if (!TextUtils.isEmpty(getIdInput(ResetPwdByIdActivity.this).getText().toString().trim()) && !TextUtils.isEmpty(getPhoneInput(ResetPwdByIdActivity.this).getText().toString().trim())) {
					getCode();
				} else if (TextUtils.isEmpty(getIdInput(ResetPwdByIdActivity.this).getText().toString().trim()) && TextUtils.isEmpty(getPhoneInput(ResetPwdByIdActivity.this).getText().toString().trim())) {
					ToastUtil.show(context.getResources().getString(R.string.both_edt_are_empty));
				} else if (TextUtils.isEmpty(getIdInput(ResetPwdByIdActivity.this).getText().toString().trim())) {
					ToastUtil.show(context.getResources().getString(R.string.identify_id_be_blank));
				}else if (TextUtils.isEmpty(getPhoneInput(ResetPwdByIdActivity.this).getText().toString().trim())) {
					ToastUtil.show(context.getResources().getString(R.string.identify_phone_be_blank));
				}
				} finally {
					ClickTrace.onClickExit();
				}
            }
        });

		helpCenterText = (TextView) findViewById(R.id.help_center);
		helpCenterText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ClickTrace.onClickEnter(view);
				try {
					//跳转至客服中心
					Intent intent = new Intent();
					intent.setClass(context, CustomerCenterActivity.class);
					startActivity(intent);
				} finally {
					ClickTrace.onClickExit();
				}
			}
		});
		//点击显示隐藏提示文字
		tipTopContainer = findViewById(R.id.tip_top_layout);
		tipContainer = findViewById(R.id.tip_layout);
		tipImage = findViewById(R.id.tip_image);
		tipTopContainer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ClickTrace.onClickEnter(view);
				try {
					// tipExpanded starts false, so the first tap shows tipContainer and hides
					// tipImage, and the next tap reverses both.
					if (isTipExpanded(ResetPwdByIdActivity.this)) {
						getTipContainer(ResetPwdByIdActivity.this).setVisibility(View.GONE);
						setTipExpanded(ResetPwdByIdActivity.this, false);
						getTipImage(ResetPwdByIdActivity.this).setVisibility(View.VISIBLE);
					} else {
						getTipContainer(ResetPwdByIdActivity.this).setVisibility(View.VISIBLE);
						setTipExpanded(ResetPwdByIdActivity.this, true);
						getTipImage(ResetPwdByIdActivity.this).setVisibility(View.GONE);
					}
				} finally {
					ClickTrace.onClickExit();
				}
			}
		});
    }

	/**
	 * Static accessors let the anonymous listeners in init() read and write the activity's fields
	 * through ResetPwdByIdActivity.this.
	 */
	public static EditText getIdInput(ResetPwdByIdActivity r) {
		return r.idInput;
	}

	public static View getIdUnderline(ResetPwdByIdActivity r) {
		return r.idUnderline;
	}

	public static EditText getPhoneInput(ResetPwdByIdActivity r) {
		return r.phoneInput;
	}

	public static View getPhoneUnderline(ResetPwdByIdActivity r) {
		return r.phoneUnderline;
	}

	public static boolean isTipExpanded(ResetPwdByIdActivity r) {
		return r.tipExpanded;
	}

	public static boolean setTipExpanded(ResetPwdByIdActivity r, boolean tipExpanded) {
		return r.tipExpanded = tipExpanded;
	}

	public static LinearLayout getTipContainer(ResetPwdByIdActivity r) {
		return r.tipContainer;
	}

	public static ImageView getTipImage(ResetPwdByIdActivity r) {
		return r.tipImage;
	}

	//获取验证码方法
    public void getCode() {
    	// The values are read untrimmed here, although the emptiness check trimmed them. Example:
    	// countryCode "+86" and phone "13800000000" give "+8613800000000", while a phone typed as
    	// " 138" gives "+86 138".
    	phoneWithCode = countryCode + phoneInput.getText().toString();
        idNumber = idInput.getText().toString();
        verifyAccount();
    }

    public void verifyAccount() {
        // With no network the request thread is never started and only a long toast is shown.
        if (NetworkUtil.isNetworkAvailable(context)) {
            showProgressDialog(getResources().getString(R.string.check_selrano_dialog));
            // verifyIdentity returns its result code directly, so it runs on a plain thread. The
            // code is then sent through the handler, because the dialog and toasts must be touched
            // on the main thread.
            new Thread() {
                @Override
                public void run() {
                    AccountApi service = registrationService;
                    if (service == null) {
                        service = AccountApi.getInstance(context);
                    }
					// 验证身份证号和手机号
                    int resultCode = service.verifyIdentity(new RequestParams(), selranoNo, idNumber,
                            phoneWithCode);
					// 页面销毁后不再回传结果
					Handler handler = messageHandler;
					if (handler != null) {
						handler.sendEmptyMessage(resultCode);
					}
                }
            }.start();
        } else {
            dismissProgressDialog1();
            ToastUtil.showLong(getResources().getString(R.string.check_connection));
        }
    }

    //获取civetno
    private void readSelranoNo() {
        Intent itt = getIntent();
        selranoNo = itt.getStringExtra("selranoNo");
    }

    /**
     * Built in a field initializer with no Looper argument, so it binds to the thread that creates
     * the activity. msg.what carries the raw code from verifyIdentity, and the dialog is dismissed
     * before any branch runs.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog1();
            switch (msg.what) {
			// 200 passes phone, selranoNo, ID number, type 1 and from "id" on to the code screen,
			// then finishes so Back does not return here.
			case 200:
				Intent intent = new Intent(context,
						VerifCodeActivity.class);
				intent.putExtra("phone", phoneWithCode);
				intent.putExtra("selranoNo", selranoNo);
				intent.putExtra("type", 1);
                intent.putExtra("identityno",idNumber);
				intent.putExtra("from", "id");
				startActivity(intent);
				finish();
				break;
			// -1 and 204 share the wrong-ID toast. 205 gives the wrong-phone toast, and any other
			// code, such as 500, falls to the io_exception toast.
			case -1:
            case 204:
                //toast "The ID number is wrong."
                ToastUtil.show(getResources().getString(R.string.the_id_number_is_wrong));
                break;
			case 205: //手机号错误
                //TOAst "Phone number is wrong."
                ToastUtil.show(getResources().getString(R.string.phone_num_is_wrong));
                break;
			default:
                ToastUtil.show(getResources().getString(R.string.io_exception));
                break;
            }
        }
    };

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK. The picker returns the code without a plus sign, so "852"
		// becomes "+852" here, and the next getCode call uses it. Any other result keeps the
		// previous code.
		switch (resultCode) {
			case -1:
				Bundle bundle = data.getExtras();
				countryCode = "+" + bundle.getString("countryCode");
				Logger.log(Log.DEBUG, "countryCode===================" + countryCode);
				countryCodeText.setText(countryCode);
				break;
			default:
				break;
		}
		// super runs after the switch for every result code.
		super.onActivityResult(requestCode, resultCode, data);
	}

    //设置版本
	private void setVersionName() {
		// If the package lookup fails, the stack trace is printed and versionText keeps whatever
		// text the layout gave it.
		try {
			// ---get the package info---
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			String versionName = packageInfo.versionName;
			versionText.setText("Version " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

    //对话框样式提示
	private void showProgressDialog(String tip) {
		// The title is always empty and only tip is shown as the message.
		String hint = "";
		newAlertDialogUtil.showProgress(hint, tip, null, false);
	}


}
