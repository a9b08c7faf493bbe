package com.raltarel.civetphone.app.ui;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import app.util.ToastUtil;

import app.store.VCardDao;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.model2.Counters;

import trace.ClickTracer;

import app.api.DefaultResultListener;

import util.PermissionUtil;
import util.StringUtil;
import app.util.SystemUtil;
import app.util.FormValidator;

import app.dialog.DialogHelper;

import api.bridge.AccountApi;

import selrano.config.AppConstant;

import logging.Logger;

public class PhoneEditActivity extends BaseActivity {
    private TextView timeNoteView;
    private TextView noteView;
    private CountDownTimer countDownTimer;

	private EditText phoneEdit;
	private RelativeLayout areaLayout;
	private TextView areaText;
	private EditText codeEdit;
	private String phoneNumber = "";
	private String fullPhone = "";
	private DialogHelper dialogHelper;
	private AccountApi apiClient;
	private Button sendCodeButton;
	private Button confirmButton;
	private String bindKey = " ";
	private String loginAccount = "";
	private String validateCode = "";
	private static PhoneEditActivity instance = null;
	private String launchFlag = null;
	private String countryName;
	private String countryCode;
	private String countryPrefix = "";
	private TextView prefixView;
	private SmsObserver smsObserver;
	public int showCount = 0;

	public static PhoneEditActivity getInstance() {
		return instance;
	}

	private void initView() {

		dialogHelper = new DialogHelper(PhoneEditActivity.this);

		timeNoteView = (TextView) findViewById(R.id.phone_find_time_note);
		noteView = (TextView) findViewById(R.id.phone_find_note);

		backButton = (ImageButton) this.findViewById(R.id.title_back);
		if (launchFlag != null && launchFlag.equals("first")) {
			backButton.setVisibility(View.GONE);
		}

		prefixView = (TextView) findViewById(R.id.phone_prefix_text);
		areaLayout = (RelativeLayout)findViewById(R.id.phone_area_layout);
		countryName = getResources().getString(R.string.country_normal_name);
		countryCode = getResources().getString(R.string.country_normal_code);
		areaLayout.setOnClickListener(countrySelectListener);
		areaText = (TextView)findViewById(R.id.phone_area_text);
		phoneEdit = (EditText) this.findViewById(R.id.phone_edit);

		codeEdit = (EditText) this.findViewById(R.id.code_edit);
		codeEdit.setEnabled(false);
		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					confirmButton.setClickable(true);
					int themeIndex = AppContext.themeIndex;
					if (themeIndex == 0) {
						confirmButton.setBackgroundResource(R.drawable.btn_long_purple_bg);
					} else if (themeIndex == 1) {
						confirmButton.setBackgroundResource(R.drawable.btn_long_yellow_bg);
					} else if (themeIndex == 2) {
						confirmButton.setBackgroundResource(R.drawable.btn_update_version_normal);
					}
				} else {
					confirmButton.setClickable(false);
					confirmButton.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});
		prefixView.setText(countryCode);
		areaText.setText(countryName);
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					sendCodeButton.setClickable(true);
					int themeIndex = AppContext.themeIndex;
					if (themeIndex == 0) {
						sendCodeButton.setBackgroundResource(R.drawable.btn_long_purple_bg);
					} else if (themeIndex == 1) {
						sendCodeButton.setBackgroundResource(R.drawable.btn_long_yellow_bg);
					} else if (themeIndex == 2) {
						sendCodeButton.setBackgroundResource(R.drawable.btn_update_version_normal);
					}
				} else {
					sendCodeButton.setClickable(false);
					sendCodeButton.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});

		// 发送短信按钮
		sendCodeButton = (Button) findViewById(R.id.send_code_to_phone);
		sendCodeButton.setOnClickListener(sendCodeClickListener);
		sendCodeButton.setClickable(false);

		// 确认绑定按钮
		confirmButton = (Button) findViewById(R.id.bind_phone_confirm);
		confirmButton.setOnClickListener(confirmClickListener);
		confirmButton.setClickable(false);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
			case RESULT_OK:
				Bundle bundle = data.getExtras();
				countryCode = bundle.getString("countryCode");
				countryName = bundle.getString("countryName");
				Logger.log(Log.DEBUG, "countryName===================" + countryName);
				Logger.log(Log.DEBUG, "countryCode===================" + countryCode);
				prefixView.setText("+" + countryCode);
				areaText.setText(countryName);
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_edit);
		initTopBar(getResources().getString(R.string.phone_title));
		instance = this;
		launchFlag = getIntent().getStringExtra("flag");
		initView();
		apiClient = AccountApi.getInstance(context);
		loginAccount = getLoginConfig().getAccount();
		bindKey = StringUtil.addDomain(loginAccount, AppConstant.xmppServerName);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
	}


	/**
	 * 发送验证码按钮点击监听器
	 */
	private View.OnClickListener sendCodeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickTracer.onClickEnter(v);
			try {
				phoneNumber = phoneEdit.getText().toString();
				countryPrefix = prefixView.getText().toString().trim();

	            //添加台湾区号验证
	            if(countryPrefix.equals("+886")){
	                String patten = "^[1-9]\\d*$";
	                if(!phoneNumber.matches(patten)){
	                  ToastUtil.show(getResources().getString(R.string.phone_eidt_errormsg));
	                    return;
	                }
	            }

	            fullPhone = countryPrefix + phoneNumber;
	            showPhoneConfirmDialog();
			} finally {
				ClickTracer.onClickExit();
			}
        }
    };

    /**
     * 确认绑定按钮点击监听器
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                if (isCodeFilled()) {

                    showValidateDialog();

                }
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };

    private boolean isCodeFilled() {
        return !FormValidator.checkNotBlank(codeEdit, getResources().getString(R.string.code_isempty));
    }


    private void showPhoneConfirmDialog() {
        dialogHelper.showAlertDialog("", getResources().getString(R.string.phone_dialog_msg) + fullPhone,
                context.getResources().getString(R.string.cancel),
                context.getResources().getString(R.string.confirm), sendCodeConfirmListener, dismissListener);
    }

    private void showValidateDialog() {
        validateCode = codeEdit.getText().toString();
        String dialogMsg = String.format( getResources().getString(R.string.validate_phone_dialog_msg),validateCode);
        dialogHelper.showAlertDialog("", dialogMsg,
                context.getResources().getString(R.string.cancel),
                context.getResources().getString(R.string.confirm), validateConfirmListener, cancelListener);
    }


    DialogInterface.OnClickListener validateConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            if (SystemUtil.isNetworkConnected(context)) {
                // 已连接可用
                // 显示进度条
                showProgressDialog(getResources().getString(R.string.req_sending));
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        int code = -1;
                        code = apiClient.validatePhoneCode(new DefaultResultListener(), loginAccount,
                                validateCode, fullPhone, false);
                        resultHandler.sendEmptyMessage(code);
                    }
                };
                t.start();
            } else {
                // 打开网络设置界面
                openWirelessSet();
            }
            // 关闭对话框
            dialogHelper.dismiss();
        }
    };


    private void showProgressDialog(String note) {
        codeEdit.requestFocus();
        dialogHelper.showProgressDialogWithKey("", note, null, false);
    }

    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtil.show(getResources().getString(R.string.phone_bunding_success));
                    // 保存手机号至数据库
                    VCardDao.getInstance(context).updateVCardField("contactmobile", fullPhone,
                            bindKey);
                    // 清缓存
                    VCardDao.vcardCache.remove(bindKey);

                    if (launchFlag != null && launchFlag.equals("first")) {
                        if (LoginActivityBase.getInstance() != null) {
                            LoginActivityBase.getInstance().finish();
                        }

                        if (getIntent().getStringExtra("isfirststart") != null
                                && getIntent().getStringExtra("isfirststart").equals("firststart")) {

                            Intent intent = new Intent();
                            intent.setClass(context, SelranoMainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(context, SelranoMainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }

                    finish();
                    // 成功后，销毁PhoneBundingActivity
                    if (PhoneEditActivity.getInstance() != null) {
                        PhoneEditActivity.getInstance().finish();
                    }
                    if (PhoneBundingActivity.getInstance() != null) {
                        PhoneBundingActivity.getInstance().finish();
                    }
                    break;
                case -10:// 验证码错误
                    ToastUtil.showWarning(getResources().getString(R.string.validate_fail));
                    break;
                case -1:
                    ToastUtil.show(getResources().getString(R.string.validate_error));
                    break;
                case -2:
                    ToastUtil.show(getResources().getString(R.string.phone_unbunding_fail));
                    break;
                default:
                    break;
            }
            if (msg.what == 10) {
               showPhoneConfirmDialog();
            } else
                dismissProgressDialog();
        }
    };

    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            // 关闭对话框
            dialogHelper.dismiss();
        }
    };

    private void dismissProgressDialog() {
        if (dialogHelper != null)
            dialogHelper.dismiss();
    }

	DialogInterface.OnClickListener sendCodeConfirmListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			phoneEdit.setFocusable(false);
			phoneEdit.setFocusableInTouchMode(false);
			if (SystemUtil.isNetworkConnected(context)) {
				// 已连接可用
				// 显示进度条
				showProgressDialog(getResources().getString(R.string.phone_progress_dialog));
				Thread t = new Thread() {
					@Override
					public void run() {
						Counters counters;
						counters = apiClient.sendCodeToPhone(new DefaultResultListener(), loginAccount, fullPhone);
						Message message = new Message();
						if (counters != null) {
							message.what=1;
							message.obj = counters;
						}else {
                            message.what=0;
                        }
                        sendCodeHandler.sendMessage(message);
                    }
                };
                t.start();
            } else {
                ToastUtil.show(getResources().getString(R.string.check_connection));
            }
            // 关闭对话框
            dialogHelper.dismiss();
        }
    };

    public Handler sendCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Counters counters = (Counters) msg.obj;
                if (counters.getMin() == 200) {
                    if (counters.getCurrent() == 1) {
                        if (smsObserver != null) {
                            context.getContentResolver().unregisterContentObserver(smsObserver);
                        }
                        smsObserver = new SmsObserver(new Handler());
                        if (PermissionUtil.checkPermission(PhoneEditActivity.this, "android.permission.READ_SMS", 59)) {
                            context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
                        }
                        ToastUtil.show(getResources().getString(R.string.send_verifycode_seccess));
                        sendCodeButton.setClickable(false);
							sendCodeButton.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);
							sendCodeButton.setText(R.string.send_verifycode_seccess);
							codeEdit.setEnabled(true);
							if (countDownTimer != null) {
								countDownTimer.cancel();
								countDownTimer = null;
							}
							if (countDownTimer == null) {
								final int seconds = counters.getMax();
								String timeNote = String.format(getResources().getString(R.string.bind_phone_time_note), seconds);
								timeNoteView.setText(timeNote);
								countDownTimer = new CountDownTimer(seconds * 1000, 1000) {
									public int remaining = seconds;

									@Override
									public void onTick(long millisUntilFinished) {
										remaining--;
										String timeNote = String.format(getResources().getString(R.string.bind_phone_time_note), remaining);
										timeNoteView.setText(timeNote);
										noteView.setText(getResources().getString(R.string.findpsw_byphone_note));
									}

									@Override
									public void onFinish() {
										timeNoteView.setText("");
										noteView.setText("");
										phoneEdit.setFocusable(true);
										phoneEdit.setFocusableInTouchMode(true);
										sendCodeButton.setClickable(true);
										int themeIndex = AppContext.themeIndex;
										if (themeIndex == 0) {
											sendCodeButton.setBackgroundResource(R.drawable.btn_long_purple_bg);
										} else if (themeIndex == 1) {
											sendCodeButton.setBackgroundResource(R.drawable.btn_long_yellow_bg);
										} else if (themeIndex == 2) {
											sendCodeButton.setBackgroundResource(R.drawable.btn_update_version_normal);
										}
										sendCodeButton.setText(R.string.send_again);
										codeEdit.setEnabled(false);
										codeEdit.setText("");
									}
								};
								countDownTimer.start();
							}
                        } else if (counters.getCurrent() == -1) {
                            ToastUtil.show(getResources().getString(R.string.phone_bund_errormsg));
                        } else if (counters.getCurrent() == 0) {
                            phoneEdit.setFocusable(true);
                            phoneEdit.setFocusableInTouchMode(true);
                            ToastUtil.show(getResources().getString(R.string.phone_unknow_num));
                        } else if (counters.getCurrent() == -3) {
                            phoneEdit.setFocusable(true);
                            phoneEdit.setFocusableInTouchMode(true);
                            ToastUtil.show(getResources().getString(R.string.phone_validate_less_than_one_minute));
                        }
                    }
                }
                // 关闭进度条
                dismissProgressDialog();
            }
        };


    private DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            // 关闭对话框
            dialogHelper.dismiss();
        }
    };

    /**
     * 打开选择国家区划激活
     */
    private View.OnClickListener countrySelectListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                Intent intent = new Intent(context, CountryCodeActivity.class);
                intent.putExtra("from", "register");
                startActivityForResult(intent, 0);
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        return true;
    }

    /**
     * 获取验证码内容的正则表达式
     */
    public static String getDynamicPassword(String string) {
        Pattern continuousNumberPattern = Pattern.compile("[0-9\\.]+");
        Matcher m = continuousNumberPattern.matcher(string);
        String dynamicPassword = "";
        while (m.find()) {
            if (m.group().length() == 4) {
                dynamicPassword = m.group();
            }
        }
        return dynamicPassword;
    }

	public class SmsObserver extends ContentObserver {
		public Cursor cursor = null;

		public SmsObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange);
			if (uri != null) {
				if (!uri.toString().equals("")) {
					if (uri.toString().contains("content://sms/raw") || uri.toString().equals("content://sms/raw")) {
						return;
					}
				}
			}
			try {
				Uri inboxUri = Uri.parse("content://sms/inbox");
				String[] reqCols = new String[]{"_id", "address", "read", "body"};
				cursor = managedQuery(inboxUri, reqCols, " read=?", new String[]{"0"}, "_id desc");
				if (cursor != null && cursor.getCount() > 0) {
					ContentValues values = new ContentValues();
					values.put("read", "1");
					cursor.moveToNext();
					// 获取之前未读的短信
					int smsbodyColumn = cursor.getColumnIndex("body");
					String smsBody = cursor.getString(smsbodyColumn);
					// 从短信中提取验证码
					codeEdit.setText(getDynamicPassword(smsBody));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
