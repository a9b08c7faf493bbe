/*
 * Lets the user pick a mood picture from a cover flow, type a short text, and save the result as a
 * mood. onCreate calls init to wire the input and read the user's sex from a locally stored card,
 * then initGifAndText to load captions and paths, then bindOpenService. When no local card exists,
 * init prepares a thread that onServiceConnected starts once the service is bound. That thread
 * fetches the card remotely and posts to messageHandler, which updates sex and stores the card.
 * The send button checks the word count, and sendMood saves the mood, returns it with result code
 * 197 and finishes.
 */
package com.raltarel.civetphone.app.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.config.AppConstants;
import com.raltarel.civetphone.app.adapter.content.CoverFlowAdapter;
import com.raltarel.civetphone.app.fragment.MoodShowActivity;
import com.raltarel.civetphone.app.service.openfire.OpenService;
import com.raltarel.civetphone.app.service.openfire.OpenServiceBinder;
import com.raltarel.civetphone.data.dao.VCardManager;
import com.raltarel.civetphone.data.local.MoodDao;
import logging.Logger;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.civetphone.model.bean.mood.MoodBean;
import com.raltarel.civetphone.model.bean.mood.MoodImage;
import com.raltarel.civetphone.model.bean.mood.MoodItem;
import util.StringUtil;
import util.DateUtil;
import com.raltarel.view.widget.input.InputComponent;
import com.raltarel.view.widget.ToastUtil2;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class MyMoodEditActivity extends BaseActivity implements ViewSwitcher.ViewFactory{

	@Override
	public View makeView() {
		return null;
	}
	
	private InputComponent inputComponent;//输入框
	
	private TextView describeText;
	
	/**
	 * Cover-flow position of the chosen picture. Both clicks and scroll stops update it, and
	 * sendMood uses it as the index into moodTexts and moodImagePaths.
	 */
	private int selectedIndex;
	
	private MoodItem moodInfo;//心情类
	
	/**
	 * Taken when init runs, so a saved mood carries the time the editor opened, not the time of
	 * sending.
	 */
	private String moodTime;
	
	private ImageButton confirmButton;
	private MoodDao moodDao;
	
	private List<String> moodTexts=new ArrayList<String>();//心情图片文本描述
	private List<String> moodImagePaths=new ArrayList<String>();//心情图片地址
	
	/**
	 * 1 when picture paths came from MoodShowActivity, 0 to use the built-in image arrays;
	 * initGifAndText sets it.
	 */
	private int useLocalFlag = 0;
	
	private RelativeLayout imageLayout;
	private LinearLayout friendSettingLayout;
	
	private VCardInfo vCardInfo;
	/**
	 * Defaults to 1. A card sex value that matches none of the checks leaves it unchanged, and 3
	 * marks an empty value.
	 */
	private int sex=1;
	
	public OpenServiceBinder mConnection = null;
	private boolean serviceBound;
	/**
	 * Pending remote card lookup; it is non-null only between init and the first service
	 * connection.
	 */
	private Thread vCardLookup = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editmood_page);
		String title = getResources().getString(R.string.edit_my_mood);
		this.initTopBar(title);
		// init must run before bindOpenService so vCardLookup is already set when
		// onServiceConnected fires.
		init();
		
		initGifAndText();
		
		bindOpenService();
		
		FeatureCoverFlow coverFlow = (FeatureCoverFlow) findViewById(R.id.mygallery);
		Logger.log(Log.DEBUG, "dev  MyMoodEditActivity  p81 flagIsUseLocal=="+useLocalFlag);
	
		Logger.log(Log.DEBUG, "dev1029  MyMoodEditActivity  p93 sex=="+sex);
		// The picture set is chosen from the sex known at this point: 0 picks the female set and
		// every other value the default set. Local paths are passed only when initGifAndText found
		// some. A card fetched later updates sex for sendMood but not this adapter.
		if (useLocalFlag == 0 ) {
			if(sex == 0){
				coverFlow.setAdapter(new CoverFlowAdapter(this, AppConstants.FEMALE_MOOD_IMAGES,null,0));
			}else {
				coverFlow.setAdapter(new CoverFlowAdapter(this, AppConstants.DEFAULT_MOOD_IMAGES,null,0));
			}
		}else {
			Logger.log(Log.DEBUG, "dev  MyMoodEditActivity  p92 imagePaths=="+moodImagePaths.size());
			coverFlow.setAdapter(new CoverFlowAdapter(this, AppConstants.DEFAULT_MOOD_IMAGES, moodImagePaths,0));
		}
		
		coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedIndex = position;
				coverFlow.a(position);
				// The caption is looked up at the same position, so moodTexts needs at least as
				// many entries as the flow has items.
				describeText.setText(moodTexts.get(position));
			}
		});
		
		coverFlow.setOnScrollPositionListener(new FeatureCoverFlow.OnScrollPositionListener() {
			
			@Override
			public void onScrolledToPosition(int position) {
				selectedIndex = position;
				describeText.setText(moodTexts.get(position));
			}
			
			@Override
			public void onScrolling() {
			}
		});
		
		coverFlow.a(1);
		coverFlow.b(1);
		coverFlow.setSelection(1);
		coverFlow.setSeletedItemPosition(1);
		
	}
	
	public void init(){
		moodDao = MoodDao.getInstance(context);
		moodTime = DateUtil.formatTime(Calendar.getInstance().getTimeInMillis());
		// a MoodBean: the wall it returns to reads the result as one
		moodInfo=new MoodBean();
		
		confirmButton = (ImageButton) findViewById(R.id.confirmBtn);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(sendClickListener);
		
		inputComponent = (InputComponent) findViewById(R.id.input_component);
		describeText = (TextView) findViewById(R.id.mood_describe_text);
		
		inputComponent.setMode(3);
		inputComponent.setInputEditorActionListener(editorActionListener);
		inputComponent.setInputEditClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				inputComponent.hidePanels();
			}
		});
		inputComponent.setChatSendBtnListener(sendClickListener);
		
		friendSettingLayout = (LinearLayout) findViewById(R.id.friend_setting_layout);
		imageLayout = (RelativeLayout) findViewById(R.id.layout_imageview);
		
		vCardInfo = VCardManager.getInstance(context).getVCardInfo(
				StringUtil.buildJid(getLoginConfig().getUsername(), AppConstants.SERVER_NAME));

    	Logger.log(Log.DEBUG, "dev1029  MyMoodEditActivity  p169 vCardInfo=="+vCardInfo);
		if(vCardInfo!=null){
			// Accepts both a word and a digit: "男" or "1" gives 1, "女" or "0" gives 0, and an
			// empty string gives 3.
			if (vCardInfo.getSex().compareTo("男") == 0
					|| vCardInfo.getSex().equals("1")) {
				sex = 1;
			} else if (vCardInfo.getSex().compareTo("女") == 0
					|| vCardInfo.getSex().equals("0")) {
				sex = 0;
			} else if (vCardInfo.getSex().equals("")) {
				sex = 3;
			}
		}else{

			// No local card, so the service is asked off the main thread once it is bound. Only a
			// non-null result posts message 0, because the handler dereferences vCardInfo.
			Thread t=new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						// Checked again because a disconnect, which sets mConnection to null, can
						// happen before this thread gets here.
						if (mConnection != null) {
				        	Logger.log(Log.DEBUG, "dev1029  MyMoodEditActivity  p187 mConnection != null");
							vCardInfo = mConnection.getVCardInfo(StringUtil.buildJid(getLoginConfig().getUsername(), AppConstants.SERVER_NAME));
						}
						Logger.log(Log.DEBUG, "dev1029  MyMoodEditActivity  p190   vCardInfo=="+vCardInfo);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					
					if(vCardInfo!=null){
					    messageHandler.sendEmptyMessage(0);
					}
					}
			};
			// Only stored here; onServiceConnected starts it, because the remote call needs the
			// bound service.
			vCardLookup = t;
		}
		Logger.log(Log.DEBUG, "dev   MyMoodEditActivity   p214  sex: "+sex);
		}
	
	public void initGifAndText(){
		// Captions come from MoodShowActivity's static list when it holds any; otherwise eight
		// built-in captions are used.
		if(MoodShowActivity.moodImageTexts!=null&&MoodShowActivity.moodImageTexts.size()>0){
			moodTexts.addAll(MoodShowActivity.moodImageTexts);
		}else{
			moodTexts.add("開心");
			moodTexts.add("生氣");
			moodTexts.add("委屈");
			moodTexts.add("難過");
			moodTexts.add("害怕");
			moodTexts.add("歡呼");
			moodTexts.add("面無表情");
			moodTexts.add("累");
		}
		
		// The elements are copied into this activity's own list, so a later change to
		// MoodShowActivity's list does not change it here.
		if(MoodShowActivity.moodImagePaths!=null&&MoodShowActivity.moodImagePaths.size()>0){
			useLocalFlag = 1;
			moodImagePaths.addAll(MoodShowActivity.moodImagePaths);
		}else{
			useLocalFlag = 0;
		}
		
	}
	
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				Logger.log(Log.DEBUG, "dev1029  MyMoodEditActivity  p209 vCardInfo=="+vCardInfo);
				// Same mapping as in init, applied to a card fetched through the service; it runs
				// on the main thread, like init.
				if (vCardInfo.getSex().compareTo("男") == 0
						|| vCardInfo.getSex().equals("1")) {
					sex = 1;
				} else if (vCardInfo.getSex().compareTo("女") == 0
						|| vCardInfo.getSex().equals("0")) {
					sex = 0;
				} else if (vCardInfo.getSex().equals("")) {
			    	Logger.log(Log.DEBUG, "dev1029  MyMoodEditActivity  p215     here");
					sex = 3;
				}
				
				List<VCardInfo> vcardInfos = new ArrayList<VCardInfo>();
				vcardInfos.add(vCardInfo);
				// The fetched card is stored through VCardManager, wrapped in a one-element list
				// because saveVCardInfos takes a list.
				VCardManager.getInstance(context).saveVCardInfos(vcardInfos);
				
			} else if (msg.what == 1) {
				
			} else {
				
				
			}
		}
	};
	
	/**
	 * 绑定Openfire服务
	 */
	private void bindOpenService() {
		// Skips binding when a connection already exists.
		if (mConnection == null) {

			Intent intent = new Intent(this, OpenService.class);
			// 开启服务
			serviceBound |= this.bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		}

	}
	
	ServiceConnection serviceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			// Turns the raw binder into the OpenServiceBinder interface used for calls into the
			// service.
			mConnection = OpenServiceBinder.Stub.asInterface(service);
			// The lookup thread is started at most once and then cleared. A Thread cannot be
			// started twice, and a reconnect would otherwise try.
			if (vCardLookup != null) {
				vCardLookup.start();
				vCardLookup = null;
			}

		}

		public void onServiceDisconnected(ComponentName className) {
			// With this cleared, a lookup that runs afterwards skips its remote call.
			mConnection = null;
		}

	};
	
	/**
	 * 解除绑定Openfire服务
	 */
	private void unbindOpenService() {
		// Unbinds whenever a bind was made, connected or not.
		if (serviceBound)
			// 解除绑定服务
			this.unbindService(serviceConnection);
		// Reset so that a second call does not unbind again.
		serviceBound = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 解除绑定OpenFire服务
		unbindOpenService();
	}
	
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId,
				KeyEvent event) {
			
			String input = inputComponent.getInputContent();
			// Empty text shows a prompt; otherwise the field is cleared and reset. If clearing
			// throws, a send-failed toast appears and the typed text is put back. Returning true
			// consumes the editor action in every case.
			if ("".equals(input)) {
				String inputNullPrompt = getResources().getString(
						R.string.input_null_prompt);
				showToast(inputNullPrompt);
			} else {
				try {
					inputComponent.setInputContent("");
				} catch (Exception e) {
					e.printStackTrace();
					String msg_send_failed = context.getResources().getString(R.string.msg_send_failed);
					showToast(msg_send_failed);
					inputComponent.setInputContent(input);
				}
				inputComponent.resetInput();
			}
			return true;
		}
	};
	
	// 发送按钮
	private OnClickListener sendClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// inputEdit is read directly and trimmed, so leading and trailing spaces do not count
			// toward the limit.
			String input=inputComponent.inputEdit.getText().toString().trim();
			int words = 0;
			words=StringUtil.getWordCount(input);
			// Text at or under the integer resource mood_article_length is saved. Above it, the
			// toast reports the limit and the excess; for example, a text 10 words over the limit
			// gives moreWords 10.
			if(words<=getResources().getInteger(R.integer.mood_article_length)){
				sendMood(input,selectedIndex);
			}else{
				int moreWords=words-getResources().getInteger(R.integer.mood_article_length);
				ToastUtil2.show(String.format(context.getResources().getString(R.string.send_words_limit), getResources().getInteger(R.integer.mood_article_length),moreWords));
			}
		}
	};
	
	private void sendMood(String content,int position){
		// moodInfo lives as long as the activity, so each image is appended to it; the activity
		// finishes right after saving.
		moodInfo.setImageIndex(position);
		MoodImage moodImage = new MoodImage();
		moodImage.setType("1");
		// The picture id is "1_" plus the position; for example, position 3 gives "1_3".
		moodImage.setImageId("1_"+position);
		moodImage.setIndex(position);
		// With local paths, the path at the same position is used; with the built-in images, the
		// path is empty.
		if(moodImagePaths!=null&&moodImagePaths.size()>0){
			moodImage.setPath(moodImagePaths.get(position));
		}else{
			moodImage.setPath("");
		}
		moodImage.setText(moodTexts.get(position));
		moodInfo.addMoodImage(moodImage);
		// The JID is built from the login name and server name, then lowercased.
		moodInfo.setJid(StringUtil.buildJid(getLoginConfig().getUsername(),AppConstants.SERVER_NAME).toLowerCase());
		moodInfo.setContent(StringUtil.normalize(content));
		moodInfo.setTime(moodTime);
		moodInfo.setId(UUID.randomUUID().toString());
		moodInfo.setState(0);
		moodInfo.setSex(sex);
		// Saved locally before the result is returned, so the mood is stored even if the caller
		// ignores the result.
		moodDao.save(moodInfo);
		
		Intent intent = new Intent();
		intent.putExtra("moodinfo", moodInfo);
		// The caller receives result code 197, with the mood under the extra "moodinfo".
		MyMoodEditActivity.this.setResult(197, intent);
		MyMoodEditActivity.this.finish();
	}
	
	
}
