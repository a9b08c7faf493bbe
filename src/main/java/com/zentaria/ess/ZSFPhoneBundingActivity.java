/*
 * Shows whether the account given by the intent's selranoNo has a bound phone, and lets the user
 * bind one or unbind the current one. onCreate asks AccountCheckService on a worker thread, and
 * checkHandler then picks the layout on the main thread: the bind layout when no phone comes back,
 * or the unbind layout when one does. Unbinding runs through a confirm dialog, a second worker
 * thread and unbindHandler, which switches the screen back to the bind layout. Both outcomes
 * update the static ZSFWebViewActivity.phone, and VCardManager's field and cache entry keyed by
 * selranoNoHash. When the intent flag is "first", leaving goes on to FirstLoginActivity or
 * SelranoMainActivity.
 */
package com.zentaria.ess;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.config.AppConstants;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.FirstLoginActivity;
import com.raltarel.civetphone.app.ui.LoginActivity;
import com.raltarel.civetphone.app.ui.PhoneBundingActivity;
import com.raltarel.civetphone.app.ui.PhoneEditActivity;
import com.raltarel.civetphone.app.ui.RecommendActivity;
import com.raltarel.civetphone.data.dao.VCardManager;
import com.raltarel.civetphone.data.service.AccountCheckService;
import com.raltarel.civetphone.data.service.PhoneService;
import com.raltarel.civetphone.model.bean.AccountCheckResult;
import com.raltarel.civetphone.model.request.Request;
import com.raltarel.civetphone.model.request.RequestParams;
import util.StringUtil;
import com.raltarel.civetphone.util.NetworkUtil;
import app.dialog.DialogHelper;
import com.raltarel.view.widget.ToastUtil2;

public class ZSFPhoneBundingActivity extends BaseActivity
{
	private DialogHelper dialog;
	
	/**
	 * boundPhone is first read from the intent and then replaced by the checked phone or cleared
	 * on unbind. It is shown in the unbind layout and written to the VCard contactmobile field.
	 * selranoNoHash is the key for VCardManager updates and its cache.
	 */
	private String boundPhone="", selranoNo = "", selranoNoHash = " ";
	
	/** 绑定电话**/
	private Button startBundingButton;
	
	/** 底部布局 **/
	private LinearLayout bottomLayout;
	
	/** 电话服务 service**/
	private PhoneService phoneService;
	private AccountCheckService checkService;
	
	/** 已绑定时的ui **/
	private TextView unbundingPhoneText;
	private Button changePhoneButton, lookPhoneContacterButton;
	
	/**
	 * "first" marks the first-login flow. It shows the ignore button, hides the back button and
	 * routes the exit to a next screen.
	 */
	private String flag=null;
	
	/** 返回验证结果 */
	private AccountCheckResult checkResult;
	/**
	 * Assigned by both setupBindLayout and setupUnbindLayout, since each layout has its own
	 * bund_ignore_btn.
	 */
	private Button ignoreButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Must run before selranoNo is hashed and before showLoadingDialog. It reads selranoNo and
		// flag from the intent and creates the DialogHelper that showLoadingDialog uses.
		parserIntent();
		
		phoneService = PhoneService.getInstance(context);
		checkService = new AccountCheckService();
		
		selranoNoHash = StringUtil.hash(selranoNo, AppConstants.HASH_KEY);
		
		if(NetworkUtil.isNetworkAvailable(context))
		{
			showLoadingDialog(getResources().getString(R.string.check_selrano_dialog));
			new Thread(){
				public void run() {
					checkResult = checkService.checkAccount(new RequestParams(), selranoNo);
					if(checkResult != null && checkResult.getStatusCode() == 200)
					{
						checkHandler.sendEmptyMessage(1);
					}
					else if(checkResult != null && checkResult.getStatusCode() == 500 && checkResult.getErrorCode() == 1)
					{
						checkHandler.sendEmptyMessage(-1);
					}
					else
					{
						checkHandler.sendEmptyMessage(-1);
					}
				};
			}.start();
		}
		else
		{
			dismissDialog();
			ToastUtil2.show(getResources().getString(R.string.check_connection));
		}
	}
	
	/**
	 * Runs on the main thread after the worker in onCreate has stored checkResult. The layout is
	 * chosen here, so until a message arrives the screen has no content view. Only 1 and -1 are
	 * ever sent; any other check outcome sends -1.
	 */
	private Handler checkHandler = new Handler(){

		@Override
		public void handleMessage(Message msg)
		{
			dismissDialog();
			if(msg.what == 1) // success
			{
				//判断账户是否绑定了电话
				if(StringUtil.isEmpty(checkResult.getPhone()))
				{
					//未绑定电话
					ZSFWebViewActivity.phone = "";
					setContentView(R.layout.phone_bunding);
					initTopBar(getResources().getString(R.string.phone_title));
					setupBindLayout();
				}
				else
				{
					//已绑定电话
					boundPhone = checkResult.getPhone();
					ZSFWebViewActivity.phone = checkResult.getPhone();
					setContentView(R.layout.phone_unbunding);
					initTopBar(getResources().getString(R.string.phone_title));
					setupUnbindLayout();
				}
				// Both layout branches have assigned ignoreButton by this point, so one listener
				// line serves either layout.
				ignoreButton.setOnClickListener(ignoreClickListener);
				
				//返回
				backButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						refreshWebView();
						finish();
					}
				});
			}
			else if(msg.what == -1) // failure
			{
				// On failure the bind layout is shown with only its top bar; no setup method runs
				// and no listeners are wired.
				setContentView(R.layout.phone_bunding);
				initTopBar(getResources().getString(R.string.phone_title));
				ToastUtil2.show(getResources().getString(R.string.account_err));
			}
		}
		
	};
	
	/** 忽略按钮 */
	private View.OnClickListener ignoreClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v)
		{
			//首次登陆时才进行以下判断，否则直接关闭
			if(flag != null && flag.equals("first"))
			{
				// Closes any live login screen so the user does not fall back to it. The
				// isfirststart extra then chooses FirstLoginActivity or the main screen, and
				// FLAG_ACTIVITY_NEW_TASK is added because the start goes through context.
				if(LoginActivity.getInstance()!=null)
					LoginActivity.getInstance().finish();
				if(getIntent().getStringExtra("isfirststart")!=null && getIntent().getStringExtra("isfirststart").equals("firststart"))
				{
					Intent intent=new Intent();
					intent.setClass(context, FirstLoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				else
				{
					Intent intent=new Intent();
					intent.setClass(context, SelranoMainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
			finish();
		}
		
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Handles a returned country pick. data must carry countryCode and countryName extras; for
		// example, a code of "86" is displayed as "+86".
		if(resultCode == Activity.RESULT_OK)
		{
			Bundle bundle = data.getExtras();
			countryCode = bundle.getString("countryCode");
			countryName = bundle.getString("countryName");
			
			countryCodeText.setText("+" + countryCode);
			countryNameText.setText(countryName);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    protected void onResume()
    {
		super.onResume();
    }
	
	@Override
	protected void parserIntent()
	{
		// The DialogHelper is created here, not in a field initializer, so it exists before
		// onCreate calls showLoadingDialog.
		dialog = new DialogHelper(this);
		
		Intent i = getIntent();
		boundPhone = i.getStringExtra("phone");
		
		selranoNo = i.getStringExtra("selranoNo");
		flag = i.getStringExtra("flag");
	}
	
	/** 绑定电话界面ui */
	private Button sendCodeButton; // 发送验证码
	private TextView countryCodeText, countryNameText, timeNoteText;
	private String countryName, countryCode;
	
	private void setupBindLayout()
	{
		ignoreButton = (Button)findViewById(R.id.bund_ignore_btn);
		startBundingButton = (Button)findViewById(R.id.start_bunding_btn);
		
		startBundingButton.setOnClickListener(changeClickListener);
		
		bottomLayout = (LinearLayout)findViewById(R.id.bottom_layout);
		//判断是否是首次登陆
		if(flag != null && flag.equals("first"))
		{
			bottomLayout.setVisibility(View.VISIBLE);
			ignoreButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
		}
	}
	
	private CountDownTimer countDownTimer;
	
	private void setupUnbindLayout()
	{
		ignoreButton = (Button)findViewById(R.id.bund_ignore_btn);
		unbundingPhoneText = (TextView)findViewById(R.id.unbunding_phone_text);
		// The unbunding_phone resource is a format string, and boundPhone fills its placeholder.
		String unbundingPhoneStr = String.format(getResources().getString(R.string.unbunding_phone), boundPhone);
		unbundingPhoneText.setText(unbundingPhoneStr);
		changePhoneButton = (Button)findViewById(R.id.change_phone_bnt);
		lookPhoneContacterButton = (Button)findViewById(R.id.look_phone_contacter);
		
		changePhoneButton.setOnClickListener(changeClickListener);
		lookPhoneContacterButton.setOnClickListener(recommendClickListener);
		
		//判断是否是首次登陆
		if(flag != null && flag.equals("first"))
		{
			ignoreButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
		}
	}
	
	public int showCount = 0;
	
	private boolean pending = false;
	
	//绑定电话 handler;
	Handler bindHandler = new Handler(){

		@Override
		public void handleMessage(Message msg)
		{
			// Every case ends in dismissDialog, so the progress dialog closes whatever result code
			// arrives, including codes not listed.
			switch (msg.what)
			{
			case 1: // success
				ToastUtil2.show(getResources().getString(R.string.phone_bunding_success));
				// The VCard contactmobile field is set to the new boundPhone, and the cache entry
				// is dropped so the next read reloads the card.
				VCardManager.getInstance(context).updateField("contactmobile", boundPhone, selranoNoHash);
				VCardManager.cache.remove(selranoNoHash);
				if(flag != null && flag.equals("first"))
				{
					if(LoginActivity.getInstance()!=null)
						LoginActivity.getInstance().finish();
					if(getIntent().getStringExtra("isfirststart")!=null && getIntent().getStringExtra("isfirststart").equals("firststart"))
					{
						Intent intent=new Intent();
						intent.setClass(context, FirstLoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
					else
					{
						Intent intent=new Intent();
						intent.setClass(context, SelranoMainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
				// Besides this screen, any live PhoneEditActivity and PhoneBundingActivity
				// instances are finished, so the whole binding chain closes at once.
				finish();
				if(PhoneEditActivity.getInstance()!=null)
					PhoneEditActivity.getInstance().finish();
				if(PhoneBundingActivity.getInstance()!=null)
					PhoneBundingActivity.getInstance().finish();
				break;
				
			case -2:
				ToastUtil2.show(getResources().getString(R.string.phone_unbunding_fail));
				break;
				
			case -1:
				ToastUtil2.show(getResources().getString(R.string.validate_error));
				break;
			}
			dismissDialog();
		}
		
	};
	
	//验证码校验 handler;
	Handler validateHandler = new Handler(){

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1: // success
				ToastUtil2.show(getResources().getString(R.string.validate_text));
				break;
				
			case -1: // failure
				ToastUtil2.show(getResources().getString(R.string.validate_error));
				break;
			}
			dismissDialog();
		}
		
	};
	
	//发送验证码 handler;
	Handler sendCodeHandler = new Handler(){

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1: // success
				ToastUtil2.show(getResources().getString(R.string.send_verifycode_seccess));
				// The send button stays disabled until the timer's onFinish makes it clickable
				// again.
				sendCodeButton.setClickable(false);
				
				// Any earlier timer is cancelled first, so only one countdown writes to
				// timeNoteText.
				if(countDownTimer != null)
					countDownTimer.cancel();
				countDownTimer = null;
				if(countDownTimer == null){
					String note = String.format(getResources().getString(R.string.bind_phone_time_note), 60);
					timeNoteText.setText(note);
					
					// Sixty one-second ticks. Each onTick lowers secondsLeft by one, so after the
					// first tick the note reads 59. onFinish always writes 0, even if some ticks
					// were skipped.
					countDownTimer = new CountDownTimer(60000, 1000)
					{
						int secondsLeft = 60;

						@Override
						public void onTick(long ms)
						{
							secondsLeft--;
							String note = String.format(getResources().getString(R.string.bind_phone_time_note), secondsLeft);
							timeNoteText.setText(note);
						}

						@Override
						public void onFinish()
						{
							String note = String.format(getResources().getString(R.string.bind_phone_time_note), 0);
							timeNoteText.setText(note);
							sendCodeButton.setClickable(true);
							sendCodeButton.setText(getResources().getString(R.string.send_again));
						}
					};
					countDownTimer.start();
				}
				break;
				
			case -1: // failure
				ToastUtil2.show(getResources().getString(R.string.phone_bund_errormsg));
				break;
			}
			dismissDialog();
		}
		
	};
	
	private View.OnClickListener changeClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v)
		{
			// One listener serves both layouts and tells them apart by view id. The change button
			// in the unbind layout asks for confirmation. The start button in the bind layout
			// hands off to PhoneEditActivity.
			int vid = v.getId();
			if(vid == R.id.change_phone_bnt)
			{
				showUnbindConfirmDialog();
			}
			else if(vid == R.id.start_bunding_btn)
			{
				Intent intent = new Intent(context, PhoneEditActivity.class);
				// PhoneEditActivity gets flag "zsf" and the account number. This screen then
				// finishes, and bindHandler's success path finishes PhoneEditActivity.
				intent.putExtra("flag", "zsf");
				intent.putExtra("selranoNo", selranoNo);
				startActivity(intent);
				finish();
			}
		}
		
	};
	
	//打开推荐页面
	private View.OnClickListener recommendClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v)
		{
			 Intent intent = new Intent(context, RecommendActivity.class);
			 startActivity(intent);
		}
	};
	
	 /** 解绑确认事件监听 */
    private DialogInterface.OnClickListener unbindConfirmListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialogInterface, int whichButton)
        {
            // 判断网络连接
            if (NetworkUtil.isNetworkAvailable(context))
            {
            	// The confirm dialog and the progress dialog share one DialogHelper, so the
            	// confirm dialog is dismissed before the progress dialog is shown.
            	dialog.dismiss();
            	showLoadingDialog("");
                new Thread()
                {
                    public void run()
                    {
                    	Request.Params nps = new RequestParams();
                    	// The returned int is forwarded unchanged as the message code.
                    	// unbindHandler acts on 1 and -1, and any other value only closes the
                    	// progress dialog.
                    	int mResult = phoneService.unbindPhone(nps, selranoNo, 1);
                        // The VCard field and its cache entry, both keyed by selranoNoHash, are
                        // updated on this worker thread before the UI is told, so no stale cached
                        // card is kept.
                        if (mResult == 1)
                        {
                        	boundPhone = "";
                        	//取消绑定成功，更新联系电话
                        	VCardManager.getInstance(context).updateField("contactmobile", boundPhone, selranoNoHash);
                        	//更新缓存
                        	VCardManager.cache.remove(selranoNoHash);
                        }
                        // Reads the field into a local once and checks it for null, because
                        // onDestroy sets unbindHandler to null while this thread may still be
                        // running.
                        Handler handler = unbindHandler;
                        if(handler != null)
                        	handler.sendEmptyMessage(mResult);
                    }
                }.start();
            }
            else
            {
            	// Without a network no request is made; the wireless settings are opened and the
            	// confirm dialog is closed.
            	openWirelessSet();
            	dialog.dismiss();
            }
        }
    };

    /** 解绑取消事件监听 */
    private DialogInterface.OnClickListener unbindCancelListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialogInterface, int whichButton)
        {
        	dialog.dismiss();
        }
    };
	
	/** 解绑定Handler */
    Handler unbindHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 1: // success
            	// A successful unbind rebuilds the screen as the bind layout, so the user can bind
            	// a new number without leaving.
            	setContentView(R.layout.phone_bunding);
            	initTopBar(getResources().getString(R.string.phone_title));
                setupBindLayout();
                //返回
				backButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0)
					{
						refreshWebView();
						finish();
					}
				});
                ToastUtil2.show(getResources().getString(R.string.phone_unbunding_success));
                // Clears the static phone that ZSFWebViewActivity reads, matching the no-phone
                // branch of checkHandler.
                ZSFWebViewActivity.phone = "";
                break;
            case -1: // failure
            	ToastUtil2.show(getResources().getString(R.string.phone_unbunding_fail));
                break;
            }
            dismissDialog();
        }
    };
	
    /** 显示确认解绑对话框 */
    private void showUnbindConfirmDialog()
    {
    	// The cancel label comes from a different R class than the other strings.
    	dialog.showConfirmDialog("", context.getResources().getString(R.string.unbund_phone_dialog_msg), 
				context.getResources().getString(net.belnofen.ysng.R.string.cancel),
				context.getResources().getString(R.string.confirm), 
				unbindConfirmListener, unbindCancelListener);
    }
    
    private void showLoadingDialog(String info)
    {
    	dialog.showProgressDialog("", info, null, false);
    }
    
    /**
     * The null check matters because onDestroy sets dialog to null, and handlers other than
     * unbindHandler can still deliver messages after that.
     */
    private void dismissDialog()
    {
    	if(dialog != null)
    		dialog.dismiss();
    }

	@Override
    protected void onDestroy()
    {
		// Only unbindHandler has its pending messages removed. The worker in unbindConfirmListener
		// sees the null field and sends nothing.
		dialog = null;
		changeClickListener = null;
		unbindConfirmListener = null;
		unbindCancelListener = null;
		unbindHandler.removeCallbacksAndMessages(null);
		unbindHandler = null;
		
		super.onDestroy();
    }
	
	private long lastBackPressTime = 0;
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		// Every back press first tells the web view to refresh. In the first-start flow, leaving
		// takes two presses within 1000 ms and ends in loginOut; otherwise the screen just
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			refreshWebView();
			if(getIntent().getStringExtra("isfirststart")!=null && getIntent().getStringExtra("isfirststart").equals("firststart"))
			{
				long curTime = System.currentTimeMillis();
				// Example: a press at 5000 shows the toast and records 5000. A press at 5600 (600
				// ms later) logs out, while one at 6200 (1200 ms later) only shows the toast
				// again.
				if (curTime - lastBackPressTime > 1000)
				{
					ToastUtil2.show(context.getResources().getString(R.string.click_again_exit));
					lastBackPressTime = curTime;
				}
				else
				{
					// Resetting to 0 means the next press always counts as a first press.
					lastBackPressTime = 0;
					loginOut();
				}
			}
			else
				finish();
		}
		// Returns false for every key, including back.
		return false;
	}
	/**
	 * Does nothing when no ZSFWebViewActivity instance exists; otherwise it posts message code 28
	 * to that activity's updateUIHandler.
	 */
	private void refreshWebView(){
		if(ZSFWebViewActivity.getInstance()!=null)
			ZSFWebViewActivity.getInstance().updateUIHandler.sendEmptyMessage(28);
	}
}
