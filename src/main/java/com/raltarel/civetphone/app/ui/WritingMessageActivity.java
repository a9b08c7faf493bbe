/*
 * Shows one private message passed in the launching intent in enlarged text, then closes the
 * screen when the user taps it, when its countdown ends, or when a matching message broadcast
 * arrives. onCreate must call init first, because initview and the text setup read the content and
 * countdown values it stores from the intent extras. A nonzero countdown, other than -1, starts a
 * one-second CountDownTimer and may attach a WatermarkView overlay to the root view. onDestroy
 * releases what onCreate set up: it cancels the timer, detaches the overlay and unregisters the
 * broadcast receiver.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.view.widget.EmojiTextView;
import com.raltarel.view.widget.WatermarkView;

import app.util.SelranoUtil;
import util.StringUtil;

/**
 * 特殊消息级别的显示消息记录的聊天内容activity
 */
@SuppressLint("NewApi")
public class WritingMessageActivity extends BaseActivity {

	// 私密消息的消息內容
	private String contentText;
	// 私密消息中自毁的时间
	private int countdownSeconds;
	// 消息id
	private String messageId;

	// 私密消息的显示控件
	private EmojiTextView writingTextView;
	/**
	 * Five pixel sizes built in onCreate; the user's stored font-size setting is used as the
	 * index, so it must be 0 to 4.
	 */
	private float[] fontSizes = null;
	// 私密消息的自毁的时间控件显示
	private TextView countdownTextView;

	// 私密消息界面的点击消息的坐标记录
	private int touchX, touchY;

	// 覆盖视图所添加到的根视图
	private ViewGroup rootView;
	/**
	 * Non-null only while the overlay is attached to rootView; updateOverlay and onDestroy both
	 * test it before removing.
	 */
	private WatermarkView overlayHandle;
	private CountDownTimer countDownTimer;

	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.writing_message);
			init();
			fontSizes = new float[] { getResources().getDimension(R.dimen.font_m_small), getResources().getDimension(R.dimen.font_m_middle),
					getResources().getDimension(R.dimen.font_m_big), getResources().getDimension(R.dimen.font_m_superbig), getResources().getDimension(R.dimen.font_m_mostbig) };
			initview();
			if (!StringUtil.isEmpty(contentText)) {
				// 私密消息的内容显示时设置默认的表情大小
				int emojidadeSize = AppContext.SMILEY_SIZE * 2;
				// 内容仅为一个<cem>包裹的表情时，放大显示
				if ((contentText != null) && (!contentText.isEmpty())
						&& contentText.startsWith("<cem>") && contentText.endsWith("</cem>") && (contentText.length() > 11)
						&& (!contentText.substring(5, contentText.length() - 6).contains("<cem>"))
						&& (!contentText.substring(5, contentText.length() - 6).contains("</cem>"))) {
					// Enlarges emoji only when the whole text is one <cem>…</cem> pair with
					// nothing nested. The two tags take 11 characters, so the length check needs
					// at least one character inside; "<cem>x</cem>" (12) qualifies.
					emojidadeSize = AppContext.SMILEY_SIZE * 4;
				}
				int textSize = SelranoUtil.loadUserSettings(context).getFontSize();
				// 设置私密消息的显示字体大小
				writingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizes[textSize] * 2);
				writingTextView.setShowType(2);
				writingTextView.setEmojiSize(emojidadeSize);
				writingTextView.setTextString(contentText);
			}
			writingTextView.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						touchX = (int) event.getX();
						touchY = (int) event.getY();
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						int x = (int) event.getX();
						int y = (int) event.getY();
						// 抬起点与按下点相差不足10像素时视为点击，销毁私密消息的界面
						if ((touchX < x + 10) && (touchX > x - 10) && (touchY < y + 10) && (touchY > y - 10)) {
							finish();
						}
					}
					// Returning false leaves the event to the text view, so scrolling still works
					// after a drag.
					return false;
				}
			});
			// 收到符合条件的新消息时关闭私密消息的界面
			IntentFilter filter = new IntentFilter();
			filter.addAction("roster.newmessage");
			// Registered here and unregistered in onDestroy, so the receiver is live for the whole
			// life of the screen.
			AppContext.getLocalBroadcastManager().registerReceiver(messageReceiver, filter);
		}

	// 应用在前台时添加覆盖视图，不在前台时移除
	private void updateOverlay() {
		// Checks the foreground state in both branches, so one call can either attach the overlay
		// or remove it. It is only called from initview when a countdown is running.
		if ((this.overlayHandle == null) && (getAppContext().isRunningForeground(this.context))) {
			this.overlayHandle = SelranoUtil.createSelfCard(this.context);
			this.rootView = getRootview();
			SelranoUtil.addWindowView(getApplicationContext(), this.overlayHandle, this.rootView);
		}
		if ((this.overlayHandle != null) && (!getAppContext().isRunningForeground(this.context))) {
			SelranoUtil.removeWindowView(getApplicationContext(), this.overlayHandle, this.rootView);
			this.overlayHandle = null;
		}
	}

	private void init() {
		Intent intent = getIntent();

		this.contentText = intent.getStringExtra("content");
		// The default of 0 means no countdown, which hides the countdown view in initview.
		this.countdownSeconds = intent.getIntExtra("countdown", 0);
		this.messageId = intent.getStringExtra("messageid");
	}

	private void initview() {
		this.writingTextView = ((EmojiTextView) findViewById(R.id.writingmessage));
		this.writingTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

		this.countdownTextView = ((TextView) findViewById(R.id.count_down_text));
		// Both 0 and -1 mean no self-destruct timer, so neither the timer nor the overlay is
		// created.
		if ((this.countdownSeconds == 0) || (this.countdownSeconds == -1)) {
			// 没有倒计时，隐藏倒计时控件
			this.countdownTextView.setVisibility(View.GONE);
		} else {
			updateOverlay();
			this.countdownTextView.setVisibility(View.VISIBLE);
			this.countdownTextView.setText(this.countdownSeconds + "");
			// Runs for countdownSeconds × 1000 ms with one-second ticks. The displayed number
			// comes from decrementing the field on each tick, not from millisUntilFinished.
			this.countDownTimer = new CountDownTimer(this.countdownSeconds * 1000, 1000L) {
				public void onFinish() {
					finish();
				}

				public void onTick(long millisUntilFinished) {
					WritingMessageActivity.this.countdownSeconds -= 1;
					// The background turns red once, when the counter reaches 5.
					if (WritingMessageActivity.this.countdownSeconds == 5)
						WritingMessageActivity.this.countdownTextView.setBackgroundResource(R.drawable.count_red);
					WritingMessageActivity.this.countdownTextView.setText(WritingMessageActivity.this.countdownSeconds + "");
				}
			}.start();
		}
	}

	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			IMMessage bean = (IMMessage) intent.getParcelableExtra("immessage.key");
			if (bean != null) {
				int direction = bean.getDirection();
				// Closes only for a message with a phonetic name, direction 3, and a subject equal
				// to this screen's message id; every other broadcast is ignored.
				if ((bean.getPhoneticName() != null) && (direction == 3)) {
					if (bean.getSubject().equals(WritingMessageActivity.this.messageId))
						finish();
				}
			}
		}
	};

	protected void onResume() {
		super.onResume();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
		if (this.countDownTimer != null) {
			this.countDownTimer.cancel();
			this.countDownTimer = null;
		}
		if (this.overlayHandle != null) {
			SelranoUtil.removeWindowView(getApplicationContext(), this.overlayHandle, this.rootView);
			this.overlayHandle = null;
		}
		AppContext.getLocalBroadcastManager().unregisterReceiver(this.messageReceiver);
	}
}
