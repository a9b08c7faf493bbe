package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.openfire.OpenServiceBinder;
import com.raltarel.civetphone.data.dao.MessageDao;
import com.raltarel.civetphone.data.remote.GroupMessageSender;
import com.raltarel.civetphone.data.remote.MessageHistoryService;
import com.raltarel.civetphone.log.Logger;
import com.raltarel.civetphone.model.bean.GroupMember;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.message.ChatMessage;
import com.raltarel.civetphone.model.bean.message.MediaMessage;
import com.raltarel.civetphone.model.request.RequestParams;
import com.raltarel.civetphone.util.BitmapUtils;
import com.raltarel.civetphone.util.DateUtil;
import com.raltarel.civetphone.util.LoginConfigManager;
import com.raltarel.civetphone.util.NetworkUtil;
import com.raltarel.civetphone.util.StringUtil;
import com.raltarel.civetphone.util.file.FileCopier;
import com.raltarel.view.widget.ChatExpressionView;
import com.raltarel.view.widget.ChatPanel;
import com.raltarel.view.widget.ToastUtil2;
import com.raltarel.view.widget.util.DensityUtils;
import com.raltarel.view.widget.emoji.EmojiCircleFlowIndicator;
import com.raltarel.view.widget.input.InputComponent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.util.StringUtils;

@SuppressLint("NewApi") public class ChatActivity extends SwipeBaseActivity {
	protected String lastTime;

	protected static String shareStatus = "";

	/**
	 * This is the app's private cache directory, built from the data directory and the package
	 * name.
	 */
	public static String folderPath = Environment.getDataDirectory()
			.getAbsolutePath() + "/data/com.raltarel.civetphone/cache/";
	private static String tempAudioFileName = "tmp.mp3";
	private int[] pageBackgrounds;

	private List<GroupMember> groupMembers;
	private String mucNickName;

	protected String chatJid;
	private SensorManager sensorManager;
	private Sensor proximitySensor;
	private SensorEventListener proximityListener;
	private ChatPanel expressionPanel;
	private InputComponent inputComponent;
	private OpenServiceBinder serviceBinder;

	private Handler loadHandler;

	Handler messageHandler;

	public void downLoadFile(String url, String fileName, String localPath) {
		if (serviceBinder != null) {
			try {
				serviceBinder.downloadFile(url, fileName, localPath);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	// 截屏弹窗
	private void showScreenshotPopup(final Activity context, Point point) {
		// PopupWindow浮动布局
		int width = DensityUtils.dpToPx(getResources(), 80);
		int height = DensityUtils.dpToPx(getResources(), 120);
		LinearLayout linearLayout = (LinearLayout) context.findViewById(R.id.popup);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.popup_layout, linearLayout);
		final PopupWindow popup = new PopupWindow(context);
		popup.setContentView(layout);
		popup.setWidth(width);
		popup.setHeight(height);
		popup.setFocusable(true);
		// 设置透明
		Drawable dw = new BitmapDrawable();
		// The empty BitmapDrawable draws nothing, which leaves the popup background transparent.
		popup.setBackgroundDrawable(dw);
		// Anchored to the bottom-right corner, 250 dp up from the bottom edge.
		popup.showAtLocation(layout, Gravity.BOTTOM | Gravity.RIGHT, DensityUtils.dpToPx(getResources(), 0), DensityUtils.dpToPx(getResources(), 250));

		popupImage = (ImageView) layout.findViewById(R.id.pop_iv);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//截屏的时间
				String time = DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS");
				// The colons from HH:mm:ss are replaced, so 12:30:05 becomes 12-30-05 in the file
				// name.
				time = time.replace(':', '-');
				String path = "chat_" + StringUtil.parseName(chatJid) + "_" + time;
				path = getAppContext().getFilesDir().getAbsolutePath() + File.separator + BitmapUtils.IMAGE_FOLDER
						+ File.separator + path + '.' + "png";
				File imgFile = new File(path);
				// The screenshot is copied into the app's image folder first, and that copy's path
				// is what the image message carries.
				FileCopier.copy(latestPicPath, imgFile);
				try {
					Bitmap bitmap = decodeFile(latestPicFile);
					IMMessage mMessage = createImageMessage(bitmap, 0, path);
					String filePath = mMessage.getFilePath();
					filePath = filePath.replace(':', '-');
					sendMsg(mMessage);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				popup.dismiss();
			}
		});
	}

	private ArrayMap<String, Integer> emojiKeywordMap;

	private boolean inEditMode;

	private IMMessage playingMessage;    //同一时间只有一个Message对象在执行播放，也只有这个Message进行动画显示
	boolean autoPlayNext;

	public void playAudio(IMMessage message) {
		playAudio(message, false);

	}

	public void playAudio(IMMessage message, boolean auto) {
		// Calling this with the message already playing acts as a toggle and stops it. Only one
		// message is marked playing at a time.
		if (!message.equals(playingMessage)) {
			if (playingMessage != null) {
				playingMessage.setPlaying(false);
			}
			stopPlay();
			ChatMessage msg = message.getBody();

			// autoPlayNext is changed only on automatic calls. A manual tap leaves the previous
			// value as it is.
			if (auto && message.getDirection() == 0 && message.getStatus() == 1 && msg.getMessageType() == ChatMessage.MessageType.audio && msg.getPlayState() == 0 && !msg.isRead()) {
				autoPlayNext = true;
			} else if (auto) {
				autoPlayNext = false;
			}
			// The proximity listener is registered before playback starts, so it is active for the
			// whole clip.
			sensorManager.registerListener(proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
			byte[] audioData = StringUtils.decodeBase64(((MediaMessage) msg).getBase64Data());
			if (audioData != null) {
				try {
					FileOutputStream fos = null;

					// Every clip is decoded into the same tmp.mp3 in folderPath. It is overwritten
					// on each play, which works because only one message plays at a time.
					File audioFile = new File(folderPath + tempAudioFileName);
					if (!audioFile.exists()) {
						try {
							audioFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					fos = new FileOutputStream(audioFile);

					fos.write(audioData);
					fos.close();
					playAudio2(audioFile.getAbsolutePath());

					// A message with direction 0 and status 1 moves to status 2 once it has been
					// played, and the change is written through MessageDao.
					if (message.getDirection() == 0 && message.getStatus() == 1) {
						message.setStatus(2);
						MessageDao.getInstance(context);
						MessageDao.updateReadStatus(message);
					}

				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			message.setPlaying(true);
			playingMessage = message;
		} else {
			stopPlay();
			message.setPlaying(false);
			playingMessage = null;
		}
		getAdapter().notifyDataSetChanged();
	}

	public void recallMessage(final IMMessage message) {
		//先显示个dialog挡一下
		showExitDialog(getResources().getString(R.string.recalling_msg));
		new Thread() {
			@Override
			public void run() {
				GroupMessageSender sender = new GroupMessageSender(context);
				int status = sender.recallMessage(new RequestParams(), message.getMessageId(), chatJid, message.getThreadId());
				// The message is rewritten to the recall text, status 3 and content type 2 only on
				// HTTP 200. The stored row is updated to match.
				if (status == 200) {
					message.setContent(getResources().getString(R.string.recall_msg_content));
					message.setStatus(3);
					message.setContentType(2);
					MessageDao.getInstance(context).updateMessage(message);
				}
				// The status code goes out as the message what on every outcome, so the handler
				// both closes the dialog and reacts to failures.
				if (dismissHandler != null)
					dismissHandler.sendEmptyMessage(status);
			}
		}.start();
	}

	private void loadMessages(final String jid) {
		showExitDialog(context.getResources().getString(R.string.loading_data_prompt));
		if (NetworkUtil.isNetworkAvailable(context)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					MessageHistoryService.getInstance(context)
							.fetchMessages(new RequestParams(), jid,
									LoginConfigManager.getInstance(context).getAccount());
					// Sent after fetchMessages returns, whatever its outcome, so the loading
					// dialog always gets closed.
					loadHandler.sendEmptyMessage(0);
				}
			}).start();
		} else {
			// When offline, the dialog just shown is closed at once and a toast is shown instead.
			dismissDialogs();
			ToastUtil2.show(context.getResources().getString(R.string.check_connection));
		}
	}


	public InputComponent getTextInputComponent() {
		return inputComponent;
	}

	private static long getFileSize(File file) throws Exception {
		long size;
		if (file.exists()) {
			size = new FileInputStream(file).available();
			Logger.log(3, new Object[]{"ChatActivity.getFileSize.size======  ->" + size});
		} else {
			// A missing file is created empty and reported as size 0.
			file.createNewFile();
			size = 0L;
		}
		return size;
	}


	private void showExpressionFor(String message) {
		if (emojiKeywordMap == null)
			return;
		for (String emojiText : emojiKeywordMap.keySet()) {
			// Matching is a plain, case-sensitive substring search, so "Thanks" does not match
			// "thanks". The first key found in ArrayMap iteration order, which is not insertion
			// order, decides the picture.
			int theIndex = message.indexOf(emojiText);
			int drawableId = emojiKeywordMap.get(emojiText);
			Logger.log(3, new Object[]{"ChatActivity.chatExpression.emojiText==" + emojiText});
			if (theIndex < 0)
				continue;
			Logger.log(3, new Object[]{"ChatActivity.chatExpression.theIndex==" + theIndex});
			Logger.log(3, new Object[]{"ChatActivity.chatExpression.drawableId==" + drawableId});
			expressionView.setVisibility(View.VISIBLE);
			expressionView.setImgResId(drawableId);
			expressionView.setAnimating(true);
			break;
		}

	}

	private ArrayMap buildEmojiKeywords() {
		// Each call replaces the whole map. Several spellings and languages map to the same
		// drawable.
		emojiKeywordMap = new ArrayMap<>();
		emojiKeywordMap.put("生日快乐", R.drawable.emoji_page5_12);
		emojiKeywordMap.put("生日快樂", R.drawable.emoji_page5_12);
		emojiKeywordMap.put("birthday", R.drawable.emoji_page5_12);
		emojiKeywordMap.put("辛苦", R.drawable.emoji_page5_09);
		emojiKeywordMap.put("good job", R.drawable.emoji_page5_09);
		emojiKeywordMap.put("谢谢", R.drawable.emoji_page5_04);
		emojiKeywordMap.put("感谢", R.drawable.emoji_page5_04);
		emojiKeywordMap.put("謝謝", R.drawable.emoji_page5_04);
		emojiKeywordMap.put("感謝", R.drawable.emoji_page5_04);
		emojiKeywordMap.put("thx", R.drawable.emoji_page5_04);
		emojiKeywordMap.put("thanks", R.drawable.emoji_page5_04);
		emojiKeywordMap.put("thank you", R.drawable.emoji_page5_04);
		emojiKeywordMap.put("加油", R.drawable.emoji_page5_05);
		emojiKeywordMap.put("you can do it", R.drawable.emoji_page5_05);
		emojiKeywordMap.put("合作愉快", R.drawable.emoji_page5_03);
		emojiKeywordMap.put("good work", R.drawable.emoji_page5_03);
		emojiKeywordMap.put("比心", R.drawable.emoji_page5_01);
		emojiKeywordMap.put("点赞", R.drawable.emoji_page5_01);
		emojiKeywordMap.put("点个赞", R.drawable.emoji_page5_01);
		emojiKeywordMap.put("點讚", R.drawable.emoji_page5_01);
		emojiKeywordMap.put("點個讚", R.drawable.emoji_page5_01);
		emojiKeywordMap.put("nice", R.drawable.emoji_page5_01);

		emojiKeywordMap.put("爱你", R.drawable.emoji_page5_14);
		emojiKeywordMap.put("愛你", R.drawable.emoji_page5_14);
		emojiKeywordMap.put("love u", R.drawable.emoji_page5_14);
		emojiKeywordMap.put("love you", R.drawable.emoji_page5_14);
		emojiKeywordMap.put("想你", R.drawable.emoji_page5_15);
		emojiKeywordMap.put("miss u", R.drawable.emoji_page5_15);
		emojiKeywordMap.put("miss you", R.drawable.emoji_page5_15);
		return emojiKeywordMap;
	}

	private AppContext appContext;


	private ChatExpressionView expressionView;
	ImageView popupImage;

	public boolean showCount;

	protected ArrayList<String> selectedPaths;

    public class ChatContentObserver extends ContentObserver {
		private String lastPath;
		private int lastCount;
		private Context context;
		private ChatContentObserver(Context context) {
			// With a null Handler, onChange runs on a binder thread rather than the main thread.
			// Results therefore go back to the UI through messageHandler.
			super(null);
			this.context = context;
		}
		/**
		 * 注册截屏内容监听者，仅监听增加的图片，防止误判
		 */
		private ChatContentObserver childObserver;
		/**
		 * The outer instance only owns childObserver. The child is the one registered with the
		 * resolver, and it is created once and reused across start calls.
		 */
		public void startObserving() {
			if (childObserver == null) {
				childObserver = new ChatContentObserver(context);
			}
			childObserver.registerObserver();
		}

		public void stopObserving() {
			if (childObserver != null) {
				childObserver.unregisterObserver();
			}
		}

		private void registerObserver() {
			// With notifyForDescendants true, changes reported on child URIs of the images
			// collection also reach this observer. Up to API 28 only the collection URI itself is
			// watched.
			if (Build.VERSION.SDK_INT <= 28) {
				context.getContentResolver().registerContentObserver(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false,
						this);
			} else {
				context.getContentResolver().registerContentObserver(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
						this);
			}
		}

		private void unregisterObserver() {
			context.getContentResolver().unregisterContentObserver(this);
		}


		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Cursor cursor = null;
			// 指定需要的字段
			String[] projection = {
					MediaStore.Images.ImageColumns.DATE_ADDED,
					MediaStore.Images.Media.DATA };
			try {
				cursor = context.getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						projection, null, null,
						MediaStore.Images.Media.DATE_MODIFIED + " desc");

				if (cursor == null) {
					return;
				}
				// 一次截屏可能触发多次，这里只处理图片数量增加的那次
				int newCount = cursor.getCount();
				// One screenshot can fire onChange several times. The row is read only on the
				// first call (lastCount is 0) or when the image count has grown, so a repeat call
				// with the same count is ignored.
				if (lastCount == 0 ||lastCount < newCount) {
					lastCount = newCount;
					if (cursor.moveToFirst()) {

						String data = cursor
								.getString(cursor
										.getColumnIndex(MediaStore.Images.Media.DATA));
						lastPath = data;
						long dateTaken = cursor
								.getLong(cursor
										.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
						if (isRecentlyAdded(dateTaken)
								&& isScreenshotPath(lastPath)) {
							sendScreenshotPath(lastPath);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * 校验，最近一次添加的图片的添加时间必须在1.5秒以内
		 */
		private boolean isRecentlyAdded(long dateAdded) {
			// DATE_ADDED is in seconds, so it is scaled to milliseconds before the 1.5 s check.
			// For example, if now is 10,000,500 ms and dateAdded is 10,000 s (10,000,000 ms), the
			// gap is 500 ms and the image counts as recent; a gap of 1,500 ms or more does not.
			return System.currentTimeMillis() - dateAdded * 1000 < 1500;
		}

		/**
		 * 校验，图片路径是否包含截屏关键字
		 */
		private boolean isScreenshotPath(String data) {
			String lowerCasePath = data.toLowerCase();
			return lowerCasePath.contains("screenshot")
					|| lowerCasePath.contains("截屏");
		}

		/**
		 * sendScreenshotPath:发送截屏路径通知聊天位进行截屏内容处理 <br/>
		 */
		private void sendScreenshotPath(String data) {
			Message msg = new Message();
			msg.what = 1;
			// The screenshot is only copied and reported while expressionPanel exists or showCount
			// is set. Otherwise nothing is sent.
			if (expressionPanel != null || showCount) {
				String[] names = data.split("/");
				String tmpName = data;
				// Keeps only the last path segment, so the copy in the private files dir takes the
				// screenshot's own file name and overwrites any earlier copy with that name.
				if (names.length > 0)
					tmpName = names[names.length - 1];
				try {
					//入口文件路径
					FileInputStream fis = new FileInputStream(data);
					//创建的目的文件路径
					FileOutputStream fos = context.openFileOutput(
							tmpName, Context.MODE_PRIVATE);
					byte[] buffer = new byte[2048];
					int len = 0;
					while ((len = fis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					// 关闭流
					fis.close();
					fos.flush();
					fos.close();
					String newPath = context.getFilesDir().getAbsolutePath()
							+ File.separator + tmpName;
					// 将路径传给Message对象的相关属性,通过该对象的属性进行传值
					Bundle bd = new Bundle();
					// The handler gets the source path from the media store, not the private copy.
					bd.putString("path", data);
					msg.setData(bd);
				} catch (Exception e) {
					e.printStackTrace();

					// 将路径传给Message对象的相关属性,通过该对象的属性进行传值
					Bundle bd = new Bundle();
					// When the copy fails, the handler still receives what 1, but with an empty
					// path.
					bd.putString("path", "");
					msg.setData(bd);
				}

				// 发送消息
				messageHandler.sendMessage(msg);
			}
		}
	}

	private Handler dismissHandler;

	private void onMessageSelected(IMMessage message) {
	}

	private void onMessageLongPressed(IMMessage message) {
	}

	private File latestPicFile;
	private String latestPicPath;

	private RelativeLayout encryptNavLayout;

	class EncryptPagerAdapter extends PagerAdapter {

		//界面列表
		private List<View> pages = null;
		public EncryptPagerAdapter(Context context, List<View> pages) {
			super();
			this.pages = pages;
		}
		/**
		 * 获得当前界面数
		 */
		@Override
		public int getCount() {
			return pages.size();
		}
		/**
		 * 初始化position位置的界面
		 */
		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(pages.get(position));
			TextView title = (TextView)pages.get(position).findViewById(R.id.encrycp_text_title);
			TextView text = (TextView)pages.get(position).findViewById(R.id.encrycp_text);
			EmojiCircleFlowIndicator indicator = (EmojiCircleFlowIndicator) pages.get(position).
					findViewById(R.id.encrypt_indicator);
			// The dot count comes from pageBackgrounds, so it has to match the number of pages.
			indicator.setCircleCount(pageBackgrounds.length);
			if(position==1) {
				title.setTextSize(14);
				String tmpStr = context.getResources().getString(R.string.encrypt_title_two_bottom);
				// "∞" in the text is replaced by the encrypt_one image. If the character is
				// absent, the plain string is shown.
				int x = tmpStr.indexOf("∞");
				SpannableStringBuilder builder = new SpannableStringBuilder(tmpStr);
				Drawable d = context.getResources().getDrawable(R.drawable.encrypt_one);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
				if(x>=0) {
					builder.setSpan(span, x, x + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					text.setText(builder);
					title.setText(context.getResources().getString(R.string.encrypt_title_two_top));

					indicator.setCurrentIndex(1);
				}else{
					text.setText(tmpStr);
					title.setText(context.getResources().getString(R.string.encrypt_title_two_top));
					indicator.setCurrentIndex(1);
				}
			}else if(position==2) {
				title.setTextSize(14);
				title.setText(context.getResources().getString(R.string.encrypt_title_three_top));
				text.setText(context.getResources().getString(R.string.encrypt_title_three_bottom));
				indicator.setCurrentIndex(2);
				// Tapping the last page closes the whole encryption guide.
				pages.get(position).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						encryptNavLayout.setVisibility(View.GONE);
					}
				});
			}else{
				title.setTextSize(17);
				title.setText(context.getResources().getString(R.string.encrypt_title_one_top));
				text.setText(context.getResources().getString(R.string.encrypt_title_one_bottom));
				indicator.setCurrentIndex(0);
			}
			return pages.get(position);
		}
		/**
		 * 判断是否由对象生成界面
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// This holds because instantiateItem returns the page view itself as the key.
			return (view == object);
		}
		/**
		 * 销毁position位置的界面
		 */
		@Override
		public void destroyItem(View view, int position, Object object) {
			// The bounds check keeps removal from failing when the page list has shrunk.
			if (position < pages.size()) {
				((ViewPager) view).removeView(pages.get(position));
			}
		}
	}

	private class RefreshTimerTask extends TimerTask {

		@Override
		public void run() {
			if(refreshHandler != null) {
				Message msg = new Message();
				msg.setData(null);
				refreshHandler.sendMessage(msg);
			}
		}
	}

	Timer refreshTimer;

	private static class MemberRefreshHandler extends Handler {
		/**
		 * A weak reference lets a pending message outlive a finished activity without keeping it
		 * in memory.
		 */
		WeakReference<ChatActivity> activityRef;
		public MemberRefreshHandler(ChatActivity activity) {
			activityRef = new WeakReference<ChatActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ChatActivity activity = activityRef.get();
			if(activity==null)
				return;
			// Only what 1 triggers refreshMember2. Any other what is ignored.
			switch(msg.what){
				case 1:activity.refreshMember2();break;
			}
		}
	}

	private Handler refreshHandler;

	private class EmojiRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Either action rebuilds the emoji UI.
			if ("action_emoji_refresh".equals(action)
					 || "action_emoji_download".equals(action)) {
				ChatActivity.this.initEmojiUILayout();
			}
		}

	}

}
