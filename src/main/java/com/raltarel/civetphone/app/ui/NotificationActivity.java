/*
 * Shows incoming chat messages in a pop-up over the lock screen, one ViewPager page per queued
 * message. Each intent, whether from onCreate or onNewIntent, goes through handleIntent, which
 * appends the message and rebuilds the pages. Selecting a page rebinds the shared sender line,
 * room title, count, avatar and reply row to that message through bindMessage. The reply box's tag
 * carries the bound conversation's JID, which sendMsg uses as the recipient and show passes to
 * ChatActivity.
 */
package com.raltarel.civetphone.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.service.SendMsgService;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.view.widget.EmojiTextView;
import com.raltarel.view.widget.NoShareEditText;
import com.raltarel.view.widget.RoundRectImageView;

import java.util.ArrayList;
import java.util.List;

import app.message.NormalMessage;

import app.store.ConferenceDao;
import app.store.MessageDao;

import trace.ClickTracer;

import app.util.SelranoUtil;
import app.util.ImageUtils;
import util.StringUtil;
import app.util.UserResolver;

public class NotificationActivity extends Activity
{
	
	
	private TextView ownerText;
	
	private TextView roomText;
	
	private NoShareEditText inputEdit;
	
	private RelativeLayout sendLayout;
	
	private RoundRectImageView iconImage;
	
	private ViewPager contentPager;
	
	private TextView numText;
	
	private View leftView;
	
	private View rightView;
	
	/**
	 * Backing list for the pager, where each index equals a page position. It only grows, except
	 * when a direction-3 message replaces its match.
	 */
	private List<IMMessage> messages = new ArrayList<IMMessage>();
	
	public void exit(View view)
	{
		finish();
	}
	private void bindMessage(IMMessage message)
	{
		// A direction-3 message from a group hides the sender line. In every other case the
		// display name is shown, unescaped from XML.
		boolean isGroup = StringUtil.isGroupJid(message.getPhoneticName()); 
		if (!(message.getDirection() == 3 && isGroup)){
			ownerText.setVisibility(View.VISIBLE);
			ownerText.setText(app.xmpp.StringUtils.unescapeFromXMLForNickName(message.getDisplayName()));
		}else {
			ownerText.setVisibility(View.GONE);
		}
		if (isGroup){
			roomText.setVisibility(View.VISIBLE);
			// The title may be returned at once or delivered later through the callback, which
			// writes to the same view. A null or empty immediate result leaves the text to the
			// callback.
			String title = ConferenceDao.getInstance(this).loadConfTitleAsync(message.getPhoneticName(),roomText, new ConferenceDao.TitleCallback() {
				@Override
				public void applyTitle(String title, TextView roomTv) {
					roomTv.setText(title);
				}
			},this);
			if(title != null&&!"".equals(title))
			roomText.setText(title);
		}else {
			roomText.setVisibility(View.GONE);
		}
		// Number of stored messages for this conversation, shown as plain digits.
		int num = MessageDao.getInstance(this).getMessageCount(message.getPhoneticName());
		
		numText.setText(num + "");
		
		// The shared reply row follows the bound message. A recall hides it.
		sendLayout.setVisibility(message.getDirection() == 3 ? View.GONE : View.VISIBLE);
		
		// The tag is the only link between the input box and the conversation. sendMsg and show
		// read it back.
		inputEdit.setTag(message.getPhoneticName());
		// For service accounts the sender line is overwritten with the stored user's name, or
		// cleared when no user is found.
		if (StringUtil.isServiceAccount(message.getPhoneticName())){
			User tempUser = UserResolver.getUser(getApplicationContext(), message.getPhoneticName());
			if (tempUser != null){
				ImageUtils.loadIcon(this, tempUser.getRemark(), iconImage, R.drawable.selrano_icon1);
				ownerText.setText(tempUser.getName());
			}else {
				ImageUtils.loadIcon(this, "", iconImage, R.drawable.selrano_icon1);
				ownerText.setText("");
			}
		}else {
			String privilage = StringUtil.getUserId(message.getNickname());
			ImageUtils.loadAvatar(this, privilage, iconImage, R.drawable.pin_person_nophoto_50);
		}
	}
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_layout);
        // Lets the window appear over the keyguard and turn the screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        contentPager = (ViewPager) findViewById(R.id.vp_content);
       
        contentPager.setAdapter(pagerAdapter);
        contentPager.addOnPageChangeListener(pageListener);
        sendLayout = (RelativeLayout)findViewById(R.id.rl_send);
        ownerText = (TextView) findViewById(R.id.tv_owner);
        
        roomText = (TextView) findViewById(R.id.tv_room);
        
        inputEdit = (NoShareEditText) findViewById(R.id.et_input);
        
        iconImage = (RoundRectImageView) findViewById(R.id.iv_icon);
        iconImage.setType(1);
        iconImage.setBorderRadius(10);
        
        numText = (TextView) findViewById(R.id.tv_num);
        
        leftView = findViewById(R.id.v_left);
        rightView = findViewById(R.id.v_right);
        
        // Both arrows start hidden. onPageSelected shows them according to position.
        leftView.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
        
        handleIntent(getIntent());
        
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back closes the pop-up directly and consumes the key.
			finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	private void handleIntent(Intent intent) {
		try {
			// A missing extra leaves message null, so the next call throws and the catch below
			// closes the screen. Any other exception in this method also closes it.
			IMMessage message = intent.getParcelableExtra("immessage.key");
			message.setContent(intent.getStringExtra("message"));
			if (message.getDirection() == 3){
				// a recalled message replaces the queued one it refers to
				for(IMMessage msg:messages){
					if (msg.getSubject().equals(message.getSubject()) && msg.getPhoneticName().equalsIgnoreCase(message.getPhoneticName())){
						// Breaking right after remove stops the for-each before its iterator is
						// used again, which avoids a ConcurrentModificationException.
						messages.remove(msg);
						break;
					}
				}	
			}
			messages.add(message);
			// Only the first message binds the header here. Later arrivals are bound when their
			// page is selected.
			if (messages.size() == 1){
				bindMessage(message);
			}
			pagerAdapter.notifyDataSetChanged();
			String inputText = inputEdit.getText().toString();
			// Jumps to the newest page only while the reply box is empty, so a half-typed reply
			// keeps its page. With three messages this moves to position 2.
			if (inputText.length() <= 0){
				contentPager.setCurrentItem(messages.size() - 1, false);
			}
		}catch (Exception e){
			finish();
		}
		
	}
	private PagerAdapter pagerAdapter = new PagerAdapter(){

		@Override
		public int getCount() {
			
			return messages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			
			// -2 is PagerAdapter.POSITION_NONE, so each notifyDataSetChanged destroys and rebuilds
			// every page, which keeps pages in step when a replacement shifts positions.
			return -2;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a centered text view of at most three lines, cut off with a trailing
			// ellipsis.
			EmojiTextView contentText= new EmojiTextView(NotificationActivity.this);
			contentText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
			contentText.setTextColor(getResources().getColor(R.color.selrano_main_color_one));
			contentText.setGravity(Gravity.CENTER);
			contentText.setPadding(60, 0, 60, 0);
			contentText.setMaxLines(3);
			contentText.setTextAppearance(NotificationActivity.this, R.style.blackTextStyle_15sp);
			contentText.setEllipsize(TextUtils.TruncateAt.END);
			contentText.setShowType(2);
			contentText.setTextString(messages.get(position).getContent());
			// The reply row is one shared view, so only the page at the current position sets it
			// again. A recall hides it.
			if (position == contentPager.getCurrentItem()){
				sendLayout.setVisibility(View.VISIBLE);
			}
			if(messages.get(position).getDirection() == 3){
				contentText.setTextColor(Color.RED);
				if (position == contentPager.getCurrentItem()){
					sendLayout.setVisibility(View.GONE);
				}
			}
			container.addView(contentText, 0);
			
			return contentText;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof View){
				container.removeView((View)object);
			}
		}	
	};
	private ViewPager.OnPageChangeListener pageListener  = new ViewPager.OnPageChangeListener(){

		@Override
		public void onPageScrollStateChanged(int arg0) {}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int position) {
			ClickTracer.enterPageSelected(position);
			try {
				bindMessage(messages.get(position));
				// With three pages, position 0 shows only the right arrow, position 1 shows both
				// and position 2 shows only the left one.
				if (position < pagerAdapter.getCount() - 1){
					rightView.setVisibility(View.VISIBLE);
				}else {
					rightView.setVisibility(View.GONE);
				}
				if (position > 0){
					leftView.setVisibility(View.VISIBLE);
				}else {
					leftView.setVisibility(View.GONE);
				}
			} finally {
				ClickTracer.exitPageSelected();
			}
		}
		
	};
	@Override
	protected void onNewIntent(Intent intent) {
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// When the screen is off, a bright wake lock with ACQUIRE_CAUSES_WAKEUP is taken and
		// released at once, which turns the screen on for the new message.
		if (!powerManager.isScreenOn()) {
			PowerManager.WakeLock wakeLock = powerManager
					.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
							| PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
							"bright");
			wakeLock.acquire();
			wakeLock.release();
		}
		// Adds to the existing queue rather than replacing it.
		handleIntent(intent);
		super.onNewIntent(intent);
	}
	public void sendMsg(View v)
	{
		
		String str = inputEdit.getText().toString();
		
		// Blank or whitespace-only input is not sent.
		if (str == null || str.trim().length() == 0)
		{
			return;
		}
		
		NormalMessage msg = new NormalMessage();
		
		msg.setText(str);
		
		String to = inputEdit.getTag().toString();
		
		msg.setFrom(StringUtil.buildJid(SelranoUtil.getInstance(getApplicationContext()).getAccount()));
		
		

			// The box is cleared only when send reports success, so a failed reply stays for
			// another try. The keyboard is hidden in both cases.
			if (SendMsgService.send(this.getApplicationContext(), msg.build(), to))
			{
				inputEdit.setText("");
			}
		
			InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null)
			{
				if (inputEdit != null)
				{
					imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

		
	}
	
	public void show(View view)
	{
		Intent intent = new Intent(this,ChatActivity.class);
		// The pop-up closes itself after opening the chat with the isShortcut flag.
		intent.putExtra("to", inputEdit.getTag().toString());
		intent.putExtra("isShortcut", true);
		startActivity(intent);
		finish();
		
	}
}
