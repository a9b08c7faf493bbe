/*
 * Shows the phone-binding screen for the logged-in account: the bind layout when the "phone" extra
 * is blank, and otherwise the unbind layout with the current number. When the network is up, a
 * background thread fetches the user's vCard and saves it, then posts message 1 to vcardHandler,
 * which rebuilds the layout from the stored contact mobile. Unbinding runs through the change
 * button, a confirm dialog, a worker thread calling selectFindWay, and unbindHandler, which
 * reports the result on the main thread. The "flag", "tag" and "isfirststart" extras decide where
 * the user goes afterwards. The static instance lets other screens finish this one.
 */
package com.raltarel.civetphone.app.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.model.bean.VCardInfo;
import app.util.ToastUtil;

import app.api.DefaultResultListener;
import api.bridge.AccountApi;
import api.bridge.VCardApi;
import selrano.config.AppConstant;
import app.dialog.DialogHelper;
import logging.Logger;
import app.model2.BoundedHolder;
import app.store.VCardDao;
import trace.ClickTracer;
import app.util.SelranoUtil;
import util.PermissionUtil;
import util.StringUtil;
import app.util.SystemUtil;

import java.util.Locale;

/**
 * 手机绑定
 */
public class PhoneBundingActivity extends BaseActivity{

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this object; read
	 * through getInstance.
	 */
	public static PhoneBundingActivity instance = null;

	//底部区域
	public LinearLayout bottomLayout;
	public Button sendCodeButton;
	public TextView timeNoteView;
	public CountDownTimer countDownTimer;
	public Button changePhoneButton,lookContactsButton;

	/**
	 * Replaced in parserIntent by the "phone" extra, so it is null when that extra is absent; its
	 * blankness picks the layout.
	 */
	public String phone = "";
	public String tag = "";
	public TextView unbundingText1,phoneText;

	public AccountApi requestClient;
	public DialogHelper progressDialog;

	public String loginName = "";
	/**
	 * Login name with the XMPP domain added in onCreate; used as the key for every VCardDao
	 * lookup, field update and cache removal on this screen.
	 */
	public String userKey = " ";

	/**
	 * The value "first" shows the ignore button, hides the back button, and makes leaving this
	 * screen open the main screen.
	 */
	public String flag = null;
	public TextView bodyText;
	public Button startBundingButton,ignoreButton;
	public ImageButton backButton;

	public int showCount = 0;
	/**国家名字*/
	public String countryName;
	/** 国家区号*/
	public String  countryCode;

	public TextView countryCodeView,countryNameView;

	public static PhoneBundingActivity getInstance(){
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		this.requestClient = AccountApi.getInstance(this.context);
		this.loginName = getLoginConfig().getLoginName();
		this.userKey = StringUtil.addDomain(loginName, AppConstant.xmppServerName);
		// Must run before the layout choice below, because it fills phone and flag, and it also
		// creates progressDialog, which the dialogs use.
		parserIntent();
		if(StringUtil.isBlank(phone))
		{
			setContentView(R.layout.phone_bunding);
			initTopBar(getResources().getString(R.string.phone_title));
			setupBindLayout();
		}
		else
		{
			setContentView(R.layout.phone_unbunding);
			initTopBar(getResources().getString(R.string.phone_title));
			setupUnbindLayout();
		}
		ignoreButton.setOnClickListener(ignoreClickListener);
		//更新最新用户电话
		if(SystemUtil.isNetworkConnected(context)){

			// The vCard request runs off the main thread, so its result reaches the views only
			// through vcardHandler.
			new Thread() {
				@Override
				public void run() {
					VCardApi vcardClient = new VCardApi(PhoneBundingActivity.this.context);
					// Lowercasing with Locale.ENGLISH keeps the case mapping the same on every
					// device locale. For example, a Turkish locale would otherwise map "I" to a
					// dotless i.
					String jId = StringUtil.addDomain(SelranoUtil.getLoginConfig(AppContext.getAppContext()).getLoginName(),SelranoUtil.getLoginConfig(AppContext.getAppContext()).getServerName()).toLowerCase(Locale.ENGLISH);

					BoundedHolder<VCardInfo> vcardInfo = vcardClient.getVCard(new DefaultResultListener(), jId, null, SelranoUtil.getLoginConfig(PhoneBundingActivity.this.context).getLoginName());

					// Only a non-null holder whose getLimit() equals 200 is stored. Any other
					// outcome leaves the cache and the current layout unchanged.
					if (vcardInfo != null && vcardInfo.getLimit() == 200) {

						// The cached entry for jId is dropped before the fresh card is saved.
						VCardDao.vcardCache.remove(jId);
						VCardDao.getInstance(PhoneBundingActivity.this.context).saveVCardInfo(vcardInfo.getValue());
						vcardHandler.sendEmptyMessage(1);

					}
				}
			}.start();
		}
	}

	@Override
	public void parserIntent()
	{
		this.progressDialog = new DialogHelper(this);
		Intent intent = getIntent();
		// getStringExtra returns null for a missing extra, so phone, flag and tag may each be
		// null. Every later comparison checks for null first.
		this.phone = intent.getStringExtra("phone"); 
		this.flag = intent.getStringExtra("flag");
		this.tag = intent.getStringExtra("tag");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When launched with isfirststart "firststart", two presses within 1000 ms log out. For
		// example, a press at 5000 ms shows a toast and stores 5000, and a press at 5600 ms (600
		// ms later) logs out. A press at 6200 ms after the first would only show the toast again.
		// Without that extra, the screen just finishes.
		if(keyCode ==KeyEvent.KEYCODE_BACK) {
			if(getIntent().getStringExtra("isfirststart")!=null&&getIntent().getStringExtra("isfirststart").equals("firststart"))
			{
				long curTime = System.currentTimeMillis();

				if (curTime - lastBackTime > 1000) {

					ToastUtil.show(
							context.getResources().getString(R.string.click_again_exit));
					lastBackTime = curTime;

				} else {
					// Resetting to 0 makes the next press start a fresh two-press sequence.
					lastBackTime = 0L;
					loginOut();
				}
			}else{
				finish();
			}

		}
		return false;
	}

	/**
	 * 创建绑定手机号
	 */
	public final void setupBindLayout()
	{
		ignoreButton = (Button)findViewById(R.id.bund_ignore_btn);
		ignoreButton.setOnClickListener(ignoreClickListener);
		bodyText = (TextView)findViewById(R.id.tv_bunding_body);
		// Fills the placeholder in the body text with the app name string.
		String text = String.format(getResources().getString(R.string.bunding_body_text), getResources().getString(R.string.selrano));
		bodyText.setText(text);
		backButton = (ImageButton)findViewById(R.id.title_back);
		startBundingButton = (Button)findViewById(R.id.start_bunding_btn);
		startBundingButton.setOnClickListener(bindClickListener);
		bottomLayout =(LinearLayout)findViewById(R.id.bottom_layout);
		// On first binding, the bottom area and the ignore button are shown and back is hidden, so
		// the user leaves only by ignoring or binding.
		if((flag!=null)&&flag.equals("first"))
		{
			bottomLayout.setVisibility(View.VISIBLE);
			ignoreButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 创建解绑手机号
	 */
	public final void setupUnbindLayout()
	{
		unbundingText1 = (TextView)findViewById(R.id.unbunding_text1);
		String text = String.format(getResources().getString(R.string.unbunding_text1), getResources().getString(R.string.selrano));
		unbundingText1.setText(text);
		ignoreButton =(Button)findViewById(R.id.bund_ignore_btn);
		ignoreButton.setOnClickListener(ignoreClickListener);
		ignoreButton.setText(R.string.complete);
		backButton = (ImageButton)findViewById(R.id.title_back);
		phoneText = (TextView)findViewById(R.id.unbunding_phone_text);
		String phoneNum =String.format(phone); 
		phoneText.setText(phoneNum);
		changePhoneButton = (Button)findViewById(R.id.change_phone_bnt);
		lookContactsButton = (Button)findViewById(R.id.look_phone_contacter);
		// The change button shares bindClickListener, which dispatches by view id to the unbind
		// dialog.
		changePhoneButton.setOnClickListener(bindClickListener);
		lookContactsButton.setOnClickListener(contactsClickListener);
		if((flag!=null)&&flag.equals("first"))
		{
			ignoreButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views. It reads the saved card by userKey and chooses the layout again from its contact
	 * mobile. A missing card leaves the screen as it is.
	 */
	public Handler vcardHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				VCardDao vCardDao = VCardDao.getInstance(context);
				VCardInfo vCardInfo = vCardDao.queryVCardInfo(userKey);
				if(vCardInfo != null){
					Logger.log(Log.DEBUG,"loadVard=======vCardInfo.getContactmobile()============" + vCardInfo.getContactMobile());
					phone = vCardInfo.getContactMobile();
					if (StringUtil.isBlank(phone)) {

						// setContentView replaces the whole view tree, so the setup method must
						// run again to find the new views and attach the listeners.
						setContentView(R.layout.phone_bunding);
						initTopBar(getResources().getString(R.string.phone_title));
						setupBindLayout();
					}
					else {
						setContentView(R.layout.phone_unbunding);
						initTopBar(getResources().getString(R.string.phone_title));
						setupUnbindLayout();
					}
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		this.progressDialog = null;
		if (this.bindClickListener != null)
			this.bindClickListener = null;
		if (this.confirmUnbindListener != null)
			this.confirmUnbindListener = null;
		if (this.cancelUnbindListener != null){
			this.cancelUnbindListener = null;
		}
		// Pending messages are removed and the field is nulled. The unbind worker reads this field
		// into a local and posts only when it is non-null, so a request that finishes after
		// destruction posts nothing.
		unbindHandler.removeCallbacksAndMessages(null);  
		unbindHandler = null;
		// Cleared only when it still refers to this object, so a newer instance registered
		// afterwards is kept.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * 显示等待框
	 * @param message
	 */
	public final void showProgressDialog(String message) {
		this.progressDialog.showProgressDialogWithKey("",
				message, null, false);
	} 

	/**关闭等待框*/
	public final void dismissProgressDialog()
	{
		// Guarded because onDestroy nulls progressDialog, and unbindHandler calls this method at
		// the end of every message.
		if(progressDialog != null)
		{
			this.progressDialog.dismiss();
		}
	}

	/**
	 * 忽略绑定号码
	 */
	public View.OnClickListener ignoreClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			ClickTracer.enter(view);
			try {


				// On first binding, the login screen is finished if it is still alive and the main
				// screen is started in a new task. Either isfirststart branch starts
				// SelranoMainActivity with FLAG_ACTIVITY_NEW_TASK.
				if ((flag!=null)&&flag.equals("first")) {
					if(LoginActivityBase.getInstance()!=null)
					{
						LoginActivityBase.getInstance().finish();
					}
					if (getIntent().getStringExtra("isfirststart") != null && getIntent().getStringExtra("isfirststart").equals("firststart")) {
						Intent intent = new Intent();
						intent.setClass(context, SelranoMainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}else
					{
						Intent intent = new Intent();
						intent.setClass(context, SelranoMainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}

				}
				// Reached in every case, so the ignore or complete button always closes this
				// screen.
				finish();
			} finally {
				// The finally block pairs exit with enter even when the click handling throws.
				ClickTracer.exit();
			}
		}
	};

	/**
	 * 绑定预解绑手机号监听回调
	 */
	public View.OnClickListener bindClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			ClickTracer.enter(view);
			try {
			
				// The start button opens the number-entry screen, the change button asks for
				// unbind confirmation, and any other id does nothing.
				switch (view.getId())
				{
				case R.id.start_bunding_btn:
					Intent intent = new Intent(context, PhoneEditActivity.class);
					// flag and the isfirststart marker are forwarded so the entry screen can apply
					// the same first-login handling.
					intent.putExtra("flag", flag);
					if(getIntent().getStringExtra("isfirststart")!=null&&getIntent().getStringExtra("isfirststart").equals("firststart"))
					{
						intent.putExtra("isfirststart", "firststart");
					}
					PhoneBundingActivity.this.startActivity(intent);
					break;
				case R.id.change_phone_bnt:
					showUnbindDialog();    		
					break;
				default:
					break;

				}
			} finally {
				ClickTracer.exit();
			}
		}
	};

	/**
	 * 查看联系人监听回调
	 */
	public View.OnClickListener contactsClickListener = new View.OnClickListener()
	{
		public void onClick(View view) {
			ClickTracer.enter(view);
			try {
			
				// Request code 50 matches the case in onRequestPermissionsResult, which opens the
				// same screen once READ_CONTACTS is granted.
				if (PermissionUtil.requestPermission(PhoneBundingActivity.this, Manifest.permission.READ_CONTACTS, 50)) {
					Intent intent = new Intent(context, RecommendActivity.class);
					PhoneBundingActivity.this.startActivity(intent);
				}
			} finally {
				ClickTracer.exit();
			}
		}
	};

	/**
	 * 解绑确认框监听回调
	 */
	public DialogInterface.OnClickListener confirmUnbindListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			// The confirm dialog was shown through the same helper, so it is dismissed before the
			// progress dialog appears.
			PhoneBundingActivity.this.progressDialog.dismiss();
			// 解绑手机
			if(SystemUtil.isNetworkConnected(PhoneBundingActivity.this.context))
			{
				PhoneBundingActivity.this.showProgressDialog("");
				new Thread()
				{
					public void run()
					{
						// The returned int becomes the message code. Only 1 clears the number
						// locally: in the phone field, in the contactmobile column and in the
						// cache entry. unbindHandler handles 1 and -1, and for any other value it
						// only closes the progress dialog.
						int i = PhoneBundingActivity.this.requestClient.selectFindWay(new DefaultResultListener(),PhoneBundingActivity.this.loginName, 1);
						if (i == 1) {
							PhoneBundingActivity.this.phone = "";
							VCardDao vcarddao = VCardDao.getInstance(context);
							vcarddao.updateVCardField("contactmobile", "", userKey);
							VCardDao.vcardCache.remove(userKey);
						}

						// Read once into a local, because onDestroy may null the field on the main
						// thread between a check and the send.
						Handler handler = unbindHandler;
						if(handler!=null)
						{
							handler.sendEmptyMessage(i);
						}
					}
				}.start();
			}
			else
			{
				// Without a network, no request is made and no progress dialog is shown.
				PhoneBundingActivity.this.openWirelessSet();
			}
		}
	};

	/**
	 * 取消解绑
	 */
	public DialogInterface.OnClickListener cancelUnbindListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			PhoneBundingActivity.this.progressDialog.dismiss();
		}
	};

	/**
	 * 解绑提示框
	 */
	public final void showUnbindDialog()
	{
		this.progressDialog.showAlertDialog("",
				this.context.getResources()
				.getString(R.string.unbund_phone_dialog_msg),
				this.context.getResources().getString(R.string.cancel),
				this.context.getResources().getString(R.string.confirm),
				this.confirmUnbindListener, this.cancelUnbindListener);
	}

	/**
	 * Runs on the main thread. -1 shows the failure toast. 1 with tag "normal" opens
	 * NewPhoneEditActivity and finishes this screen, and any other tag switches this screen to the
	 * bind layout in place.
	 */
	public  Handler unbindHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			default:
				break;

			case -1:
			{
				ToastUtil.show(PhoneBundingActivity.this
						.getResources().getString(R.string.phone_unbunding_fail));
				break;

			}
			case 1:
			{
				if (tag!=null&&tag.equals("normal")) {

					Intent intent = new Intent();
					intent.setClass(PhoneBundingActivity.this, NewPhoneEditActivity.class);
					startActivity(intent);
					finish();
					ToastUtil.show(PhoneBundingActivity.this.getResources().getString(R.string.phone_unbunding_success));
				} else {
					// The worker has already cleared phone, so the bind layout matches the stored
					// state.
					setContentView(R.layout.phone_bunding);
					initTopBar(getResources().getString(R.string.phone_title));
					setupBindLayout();
					ToastUtil.show(PhoneBundingActivity.this.getResources().getString(R.string.phone_unbunding_success));

				}
				break;
			}
			}
			// Runs after every message code, including unhandled ones, so the progress dialog
			// never stays open after a reply.
			PhoneBundingActivity.this.dismissProgressDialog();
		}
	};

	{
		new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				default:
				case 0:
					break;

				case -1:
				{
					ToastUtil.show(PhoneBundingActivity.this
							.getResources().getString(R.string.phone_bund_errormsg));
					break;

				}
				case 1:
				{
					ToastUtil.show(PhoneBundingActivity.this
							.getResources().getString(R.string.send_verifycode_seccess));
					PhoneBundingActivity.this.sendCodeButton.setClickable(false);
					if (countDownTimer != null)
					{
						countDownTimer.cancel();
					}
					countDownTimer = null;

					if (countDownTimer == null)
					{

						String note = String.format(getResources().getString(R.string.bind_phone_time_note), 60);
						timeNoteView.setText(note);
						countDownTimer = new CountDownTimer(60000L,1000L) 
						{ 
							//实现倒计时完成后的方法 
							public void onFinish() 
							{ 
								// 设置验证码失效
								String note = String.format(getResources().getString(R.string.bind_phone_time_note), 0);
								timeNoteView.setText(note);
								//设计按钮的点击事件可用 
								sendCodeButton.setClickable(true); 
								sendCodeButton.setText(getResources().getString(R.string.send_again)); 
							} 
							public int remainingSeconds=60;

							//实现倒计时过程中的各间隔中的方法 
							public void onTick(long millisUntilFinished) 
							{ 
								remainingSeconds--;
								// 设置过期时间
								String note = String.format(getResources().getString(R.string.bind_phone_time_note), remainingSeconds);
								timeNoteView.setText(note);
							} 			
						}; 
						countDownTimer.start();//开始倒计时 
					}
					break;
				}
				}
				PhoneBundingActivity.this.dismissProgressDialog();
			} 
		} ;

		new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 1:
				{
					ToastUtil.show(PhoneBundingActivity.this.getResources().getString(R.string.validate_text));
					break;
				}
				case -1:
				{
					ToastUtil.show(PhoneBundingActivity.this.getResources().getString(R.string.validate_error));
					break;
				}
				}
				PhoneBundingActivity.this.dismissProgressDialog();
			}
		};

		new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				default:
					break;

				case -1:
				{
					ToastUtil.show(PhoneBundingActivity.this.getResources().getString(R.string.validate_error));
					break;
				}
				case -2:
				{
					ToastUtil.show(PhoneBundingActivity.this.getResources().getString(R.string.phone_unbunding_fail));
					break;
				}
				case 1:
				{
					ToastUtil.show(PhoneBundingActivity.this.getResources().getString(R.string.phone_bunding_success));
					VCardDao vcarddao = VCardDao.getInstance(context);
					vcarddao.updateVCardField("contactmobile", phone, userKey);
					VCardDao.vcardCache.remove(userKey);
					if ((flag!=null)&&flag.equals("first")) {
						if(LoginActivityBase.getInstance()!=null)
						{
							LoginActivityBase.getInstance().finish();
						}
						Intent intent = new Intent();
						if (getIntent().getStringExtra("isfirststart") != null && getIntent().getStringExtra("isfirststart").equals("firststart")) {

							intent.setClass(context, SelranoMainActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} else {
							intent.setClass(context, SelranoMainActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);

						}
					}
					finish();
					if(PhoneEditActivity.getInstance()!=null)
					{
						PhoneEditActivity.getInstance().finish();
					}
					if(PhoneBundingActivity.getInstance()!=null)
					{
						PhoneBundingActivity.getInstance().finish();
					}
					break;
				}
				}
				PhoneBundingActivity.this.dismissProgressDialog();
			}
		};
	}

	/**
	 * Time of the last unconfirmed back press in milliseconds; 0 means no press is pending.
	 */
	public long lastBackTime = 0L;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result){
		// Only RESULT_OK replies are read. The code is shown with a "+" prefix, so "86" is shown
		// as "+86".
		if(resultCode == RESULT_OK){
			Bundle bundle = result.getExtras();
			countryCode = bundle.getString("countryCode");
			countryName = bundle.getString("countryName");
			Logger.log(Log.DEBUG, "countryName===================" + countryName);
			Logger.log(Log.DEBUG, "countryCode===================" + countryCode);
			countryCodeView.setText("+"+countryCode);
			countryNameView.setText(countryName);
		}
		super.onActivityResult(requestCode, resultCode, result);
	}

	//申请权限回调函数
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Case 50 answers the contacts request from contactsClickListener. An empty grantResults
		// array means the request was cancelled and is treated as a denial. On Android M and
		// later, a denial shows the contacts-permission explanation dialog; on earlier versions
		// nothing is shown.
		switch (requestCode) {
		case 50:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// Permission is granted
				Intent intent = new Intent();
				intent.setClass(context, RecommendActivity.class);
				startActivity(intent);

			}
			else if(Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M) {
				showPermissionDialog(context.getResources().getString( R.string.contacts_permission));
			}
			break;
		}
	}

}
