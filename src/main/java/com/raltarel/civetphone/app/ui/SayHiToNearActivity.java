/*
 * Lets the logged-in user send a short greeting to another user named in the Intent, and stores it
 * locally once it is sent. onCreate builds the user's full JID from the login user id and the XMPP
 * server name, reads the friend's JID and nickname from the Intent, and loads the vCard stored
 * under that full JID. The send button checks for non-blank text and a network connection, then
 * calls RecordApi.sayHi on a worker thread. That thread reports through handler, which dismisses
 * the dialog, shows a toast, stores the greeting on success and finishes the activity.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.NoShareEditText;
import app.util.ToastUtil;

import api.bridge.RecordApi;
import app.api.DefaultResultListener;
import selrano.config.AppConstant;
import app.dialog.DialogHelper;
import app.model2.MessageItem2;
import app.store.SayHiManager;
import app.store.VCardDao;
import trace.ClickTracker;
import app.util.SelranoUtil;
import util.DateUtil;
import util.StringUtil;
import app.util.SystemUtil;

import java.util.Calendar;

import app.xmpp.StringUtils;

@SuppressLint("NewApi") public class SayHiToNearActivity extends BaseActivity {
	public TextView sendButton;
	public String loginJid;
	public String chatId;
	/**
	 * Loaded under chatId, the logged-in user's own full JID; its nickname is sent with the
	 * greeting.
	 */
	public VCardInfo friendVCard;

	public String friendJid;
	public String nickName;
	public RecordApi messageSender;
	public NoShareEditText sayHiInput;
	
	public DialogHelper progressDialogUtil;
	public final void dismissProgressDialog(){
		progressDialogUtil.dismiss();
	}
	public final void showProgressDialog(String message){
		progressDialogUtil.showProgressDialogWithKey("",message,null,false);
	}
	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and can
	 * touch views; what is 0 for success, -1 for failure and -2 for empty text.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			switch (msg.what) {
			case 0:
				// Stores the greeting by placing its parts in MessageItem2 fields: the text as
				// summary, own JID as subject, own nickname as body, the friend's nickname as
				// timestamp, the friend's JID as sender and the formatted current time as icon.
				MessageItem2 sh = new MessageItem2();
				sh.setSummary(sayHiInput.getText().toString());
				sh.setSubject(chatId);
				sh.setBody(StringUtils.unescapeFromXMLForNickName(SelranoUtil.getLoginConfig(context).getNickname()));
				sh.setRowId(1);
				sh.setTimestamp(StringUtils.unescapeFromXMLForNickName(nickName));
				sh.setSender(friendJid);
				sh.setIndex(2);
				sh.setIcon(DateUtil.formatTimestamp(Calendar.getInstance().getTimeInMillis()));
				SayHiManager.getInstance(context).insertSayHi(sh);
				ToastUtil.show(context.getResources().getString(R.string.sending_success));
				break;
			case -1:
				ToastUtil.show(context.getResources().getString(R.string.io_exception));
				break;
			case -2:
				ToastUtil.show(context.getResources().getString(R.string.refusenull));
				break;
			default:
				break;
			}
			// Every message, including unknown codes, closes the screen.
			finish();
		}
	};

	public final void initView(){
		// 申请理由输入框设置过滤输入框长度
		sayHiInput = (NoShareEditText) findViewById(R.id.say_hi);
		sayHiInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
		sayHiInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// 50 equals the length filter above, so the toast appears when the cap is reached
				// and the filter drops further typing.
				if(s.length() == 50){
					ToastUtil.show(context.getResources().getString(R.string.sayhi_limit));
				}
			}
		});
		
		sendButton = (TextView) findViewById(R.id.say_hi_send);
		sendButton.setVisibility(View.VISIBLE);
		sendButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				ClickTracker.onClickEnter(v);
				try {
					// Blank or whitespace-only text only gets a prompt; nothing is sent.
					if(sayHiInput.getText().toString().trim() != null && !sayHiInput.getText().toString().trim().equals("")&& sayHiInput.getText().toString().trim().length()>0){	
						showProgressDialog(context.getResources().getString(R.string.processing));
						// The network check runs before the thread starts; with no connection the
						// dialog is dismissed at once and the screen stays open.
						if(!SystemUtil.isNetworkConnected(context)){
							dismissProgressDialog();
							ToastUtil.show(getResources().getString(R.string.io_exception));
						} else {
							// Replaces the processing message with the loading message while the
							// greeting is sent.
							showProgressDialog(getResources().getString(R.string.loading_data_prompt));
							// sayHi runs on a plain thread because it does network work; results
							// go back through handler instead of touching views here.
							new Thread(){
								@Override
								public void run() {
									boolean result = false;
									if(sayHiInput.getText().toString() == null || sayHiInput.getText().toString().equals("") || sayHiInput.getText().toString().length() <=0){
										handler.sendEmptyMessage(-2);//申请为空不给通过
									} else {
										// Sends the untrimmed text together with the nickname from
										// friendVCard and the friend's nickname from the Intent.
										result = messageSender.sayHi(new DefaultResultListener(),chatId,friendJid,sayHiInput.getText().toString(),friendVCard.getNickname(),nickName);
									}
									if(result){
										handler.sendEmptyMessage(0);
									} else {
										handler.sendEmptyMessage(-1);
									}
								}
							}.start();
						}
					} else {
						ToastUtil.show(context.getResources().getString(R.string.input_null_prompt));
					}
				} finally {
					ClickTracker.onClickExit();
				}
			}
		});
	}

	public final void loadIntentExtras(){
		// Either extra may be absent, which leaves its field null.
		friendJid = getIntent().getStringExtra("friendJID");
		nickName = getIntent().getStringExtra("nickName");
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.say_hi_to_near);
		initTopBar(getResources().getString(R.string.say_hi_to_near));
		loginJid = getLoginConfig().getUserId();
		// chatId is the login user id with the XMPP server name added; it is used as the subject
		// of the stored greeting and as the vCard key below.
		chatId = StringUtil.addDomain(loginJid, AppConstant.xmppServerName);

		messageSender = new RecordApi();
		loadIntentExtras();
		// The dialog helper must exist before the send button can be pressed, since both the click
		// handler and handler call it.
		progressDialogUtil = new DialogHelper(this);
		
		friendVCard = VCardDao.getInstance(context).getVCardInfo(chatId);
		
		initView();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();

	}
}
