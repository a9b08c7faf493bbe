/*
 * Plays a video, named by a path or URL in the launching Intent, on a SurfaceView through
 * MediaPlayer, and lets the user collect or forward it. onCreate reads the extras with
 * parserIntent and builds the views. For a known extension it creates the player and registers for
 * surface callbacks; surfaceCreated attaches the display and starts asynchronous preparation, and
 * onPrepared sizes the surface to the video and shows the controller. The activity serves as the
 * controller's MediaPlayerControl, and its position, duration, play-state, pause, seek, volume and
 * start calls each return 0, false or early while the player is null. A floating watermark and a
 * ScreenshotObserver are added or removed together in initView, onResume, onStop and onDestroy,
 * and back() returns stay and play seconds under result code 2.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.view.GestureDetectorCompat;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.BaseFragmentActivity;
import com.raltarel.civetphone.app.service.FriendCircleService;
import com.raltarel.civetphone.app.service.SendMsgService;
import com.raltarel.civetphone.model.bean.IMMessage;
import app.util.ToastUtil;
import com.raltarel.view.widget.WatermarkView;
import com.raltarel.view.widget.voice.VideoControllerView;
import com.evtavo.office.fc.hslf.util.MutableByteArrayOutputStream;

import api.bridge.TextApi;

import selrano.config.AppConstant;

import app.store.CollectDao;
import app.store.FriendCircleDao;

import app.ui.view.AlertDialogView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import app.model2.ChatMessage;
import app.model2.ChatRecord;
import app.model2.ClickableItem;

import app.message.BaseMsg;
import app.message.MediaMsg;

import org.jivesoftware.smack.util.StringUtils;

import screenshot.monitor.ScreenshotObserver;

import trace.ClickTracer;

import app.util.ActivityHelper;
import app.util.SelranoUtil;
import app.dialog.DialogHelper;
import app.util.ImageUtils;
import util.StringUtil;
import app.util.SystemUtil;
import util.ToastHelper;

@SuppressLint("NewApi")
public class WebVideoActivity extends BaseActivity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, VideoControllerView.MediaPlayerControl {
	/**
	 * Title bar, shown again on completion and on qualifying taps, and hidden by hideHandler about
	 * 3 seconds after onPrepared or a tap.
	 */
	public RelativeLayout headLayout;

	public SurfaceHolder surfaceHolder;
	public SurfaceView videoSurfaceView;
	/**
	 * Created in onCreate only for a supported extension and nulled in onDestroy after release,
	 * which is why the controller callbacks check for null.
	 */
	public MediaPlayer mediaPlayer;

	public ImageButton backButton;
	public ImageButton menuButton;
	public String videoPath;
	public boolean localFile = false;
	public VideoControllerView controller;
	/**
	 * Filled in onPrepared; before that both are 0, so the float ratio in onConfigurationChanged
	 * is 0f/0f = NaN and the int cast yields a size of 0.
	 */
	public int videoHeight = 0;
	public int videoWidth = 0;
	public String extension = null;
	/**
	 * Millisecond timestamps read by onSingleTapConfirmed to decide whether a tap re-shows the
	 * controls.
	 */
	public long lastPlayTime = 0;
	public long lastTapTime = 0;
	public long lastControlShowTime = 0;
	/**
	 * Parcelable "message" extra; the long-press collect action reads its parsed MediaMsg and
	 * rewrites its content.
	 */
	public IMMessage message;
	public GestureDetectorCompat gestureDetector;
	/**
	 * Returned under "collectInfo" with result code 1 when the delete menu item is chosen.
	 */
	public ChatRecord collectInfo;
	// Hides the title bar when message 3 arrives
	public Handler hideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 3) {
				headLayout.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Refreshed from the current configuration in onPrepared and onConfigurationChanged before the
	 * surface is sized.
	 */
	public int orientation;

	public File videoFile;
	/**
	 * Chooses which popup menu item is dropped: 2 removes collect, while 1 and every other value
	 * remove delete.
	 */
	public int mode = 1;

	public String videoName;

	public ProgressBar progressBar;
	public boolean prepareStarted; // set once prepareAsync went through; a recreated surface then fails to prepare again, no file error

	/**
	 * The title menu is enabled in initView only if this is set with security time 0; the
	 * long-press forward action replaces it, so the request-111 result in onActivityResult sends
	 * that newer message.
	 */
	public MediaMsg forwardMessage;

	public boolean secretPage; // 是否密信

	/**
	 * Read from "isShowWmv", default 0: 1 adds the floating watermark, 0 removes it.
	 */
	public int showWmv; // 悬浮窗
	public WatermarkView floatingWindow;
	public ViewGroup rootView;
	public ScreenshotObserver floatingHelper;

	/**
	 * startTime is set in onCreate and backTime in back(); their difference in whole seconds is
	 * reported as staySec.
	 */
	public long startTime = 0, backTime = 0;

	public View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try{
			back();
			}finally{
				ClickTracer.onClickEnd();
			}
		}
	};

	/**
	 * Shared by the title back button and the back key. Both figures are truncated to whole
	 * seconds, e.g. startTime 10000 and backTime 75500 give staySec 65, and a position of 12999 ms
	 * gives playSec 12; playSec stays 0 when no player exists.
	 */
	public final void back() {
		backTime = System.currentTimeMillis();// 退出
		int staySec = (int) ((backTime - startTime) / 1000);
		int playSec = 0;
		if (mediaPlayer != null) {
			playSec = mediaPlayer.getCurrentPosition() / 1000;
		}
		Intent intent = new Intent();
		intent.putExtra("staySec", staySec);
		intent.putExtra("playSec", playSec);
		Logger.log(Log.DEBUG, "WebVideoActivity.back--------staySec:" + staySec + "------playSec" + playSec);
		setResult(2, intent);
		finish();
	}

	@Override
	public int getCurrentPosition() {
		if(mediaPlayer==null)return 0;
		return mediaPlayer.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		if(mediaPlayer==null)return 0;
		return mediaPlayer.getDuration();
	}

	/**
	 * Needs parserIntent to have run first, since secretPage and showWmv are read here, and needs
	 * floatingHelper to exist, which onCreate guarantees by creating it earlier.
	 */
	public final void initView() {
		headLayout = (RelativeLayout) findViewById(R.id.main_head);
		videoSurfaceView = (SurfaceView) findViewById(R.id.web_video_view);
		backButton = (ImageButton) findViewById(R.id.title_back);
		backButton.setOnClickListener(backClickListener);
		menuButton = (ImageButton) findViewById(R.id.actionbar_menu);
		progressBar = (ProgressBar) findViewById(R.id.web_pro_bar);
		if (forwardMessage != null && forwardMessage.getSecurityTime() == 0) {
			menuButton.setEnabled(true);
			menuButton.setVisibility(View.VISIBLE);
			menuButton.setOnClickListener(menuClickListener);
		}

		// Secret pages hide the menu even when the forwardMessage check above enabled it.
		if (secretPage) {
			Logger.log(Log.DEBUG, "yyh--initView--webvideo isSecretPage===>" + secretPage);
			menuButton.setVisibility(View.GONE);
		}
		rootView = getRootview();
		// Adds the watermark only if none is present and the app is in the foreground; the next
		// check removes it again when the app is in the background or the watermark is switched
		// off.
		if (showWmv == 1 && floatingWindow == null && getAppContext().isRunningForeground(context)) {
			floatingWindow = SelranoUtil.createSelfCard(context);
			SelranoUtil.addWindowView(getApplicationContext(), floatingWindow, rootView);
			floatingHelper.start();
		}
		if ((floatingWindow != null && !getAppContext().isRunningForeground(context)) || showWmv == 0) {
			SelranoUtil.removeWindowView(getApplicationContext(), floatingWindow, rootView);
			floatingWindow = null;
			floatingHelper.stop();
		}
	}

	@Override
	public boolean isPlaying() {
		if(mediaPlayer==null)return false;
		return mediaPlayer.isPlaying();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 197 is handled for any request code: the returned friend-circle item is queued to
		// FriendCircleService with level 2 when the network is up, otherwise reset to level 0 and
		// its send state cleared.
		if (resultCode == 197) {
			ChatMessage info = new ChatMessage();
			info = (ChatMessage) data.getSerializableExtra("friendinfo");
			TextApi sendTextApi = new TextApi(context);
			FriendCircleDao circleDao = FriendCircleDao.getInstance(context);
			if (SystemUtil.isNetworkConnected(context)) {
				info.setLevel(2);
				circleDao.markSent(info.getReply());
				Intent service = new Intent(this, FriendCircleService.class);
				service.putExtra("FriendCircleInfo", info);
				FriendCircleService.enqueueCircle(context, service);
			} else {
				ToastUtil.show(getResources().getString(R.string.check_connection));
				info.setLevel(0);
				circleDao.resetSendState(info.getReply());
			}
		} else if (requestCode == 111 && resultCode == 200) {
			SendMsgService.sendRoomMessage(context, forwardMessage.toXml(), data);
		}

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Shows the title bar again once playback ends; no hide message is posted here, so it
		// stays visible.
		headLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		ViewGroup.LayoutParams lp = videoSurfaceView.getLayoutParams();

		orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
			lp.width = w;
			lp.height = (int) (((float) videoHeight / (float) videoWidth) * (float) w);
		} else {// 横屏
			lp.height = h;
			lp.width = (int) (((float) videoWidth / (float) videoHeight) * (float) h );
		}
		videoSurfaceView.setLayoutParams(lp);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_video);
		startTime = System.currentTimeMillis();
		floatingHelper = new ScreenshotObserver(this);
		initTopBar(getResources().getString(R.string.video));
		parserIntent();
		initView();
		gestureDetector = new GestureDetectorCompat(this, new GestureListener());
		controller = new VideoControllerView(context);;
		if (videoPath == null) {
			ToastUtil.show(getResources().getString(R.string.no_file));
			return;
		}
		// The extension is everything after the last dot of the last path segment, lowercased:
		// "/v/Clip.MP4" gives "mp4", and "a.b.mp4" also gives "mp4", and a name
		// without a dot yields the whole name because lastIndexOf returns -1.
		String[] fileParts = videoPath.split("/");
		extension =
				fileParts[fileParts.length - 1].substring(fileParts[fileParts.length - 1].lastIndexOf(".") + 1)
				.toLowerCase();

		// Only these extensions get a player; a URL with a query such as "v.mp4?x=1" yields
		// "mp4?x=1" and takes the error branch.
		if (extension.equals("3gp") || extension.equals("mp4") || extension.equals("rmvb") || extension.equals("wmv") || extension.equals("avi") || extension.equals("mpg") || extension.equals("mpeg") || extension.equals("rm") || extension.equals("m3u8")) {
			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				surfaceHolder = videoSurfaceView.getHolder();
				surfaceHolder.addCallback(this);
				// Errors from setDataSource are only printed; the player remains assigned, and the
				// failure surfaces later when prepareAsync throws in surfaceCreated.
				mediaPlayer.setDataSource(videoPath);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Returning true consumes every touch, so the detector receives whole gesture
			// sequences for taps and long presses; this listener is attached only when a player
			// was created.
			videoSurfaceView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					gestureDetector.onTouchEvent(event);
					return true;
				}
			});
		} else {
			progressBar.setVisibility(View.GONE);
			ToastUtil.show(getResources().getString(R.string.error_file));
		}
		ActivityHelper  activityHelper=new ActivityHelper(this);
	}

	@Override
	public void onDestroy() {
		// Stops only a playing player, then releases it and clears the field so that late
		// controller calls see null.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
		// The watermark is removed again here, after super.onDestroy, and the field is cleared.
		SelranoUtil.removeWindowView(getApplicationContext(), floatingWindow, rootView);// 移除窗口
		floatingWindow = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		progressBar.setVisibility(View.GONE);
		videoHeight = mp.getVideoHeight();
		videoWidth = mp.getVideoWidth();
		controller.setMediaPlayer(this);
		// The controller attaches to the videoSurfaceContainer frame and drives the player through
		// this activity's MediaPlayerControl methods.
		controller.setAnchorView((FrameLayout) findViewById(R.id.videoSurfaceContainer));

		if (localFile == true) {
			File file = new File(videoPath);
		}
		controller.show();
		// Setting lastPlayTime makes taps in the next 3 seconds toggle playback without re-showing
		// the controls.
		lastPlayTime = System.currentTimeMillis();
		hideHandler.sendEmptyMessageDelayed(3, 3000);
		ViewGroup.LayoutParams lp = videoSurfaceView.getLayoutParams();

		orientation = getResources().getConfiguration().orientation;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
			lp.width = w;
			lp.height = (int) (((float) videoHeight / (float) videoWidth) * (float) w);
		} else {// 横屏
			lp.height = h;
			lp.width = (int) (((float) videoWidth / (float) videoHeight) * (float) h);
		}
		videoSurfaceView.setLayoutParams(lp);
	}

	/**
	 * Handles gestures on the video surface: a single tap toggles playback and may re-show the
	 * controls, and a long press opens a collect/forward dialog unless the page is secret.
	 */
	public class GestureListener extends GestureDetector.SimpleOnGestureListener {
		public DialogHelper popup;

		public GestureListener() {
		}

		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
			if (secretPage) {
				return;
			}

			popup = new DialogHelper(context);
			List<ClickableItem> items = new ArrayList<ClickableItem>();
			// Collect stores the video as a favourite: a frame from the video is JPEG-compressed
			// at quality 50 and Base64-encoded as the thumbnail. The message's own parsed MediaMsg
			// is updated and written back into the message. Any exception, including one from a
			// missing message or a non-media content, is caught and logged.
			View.OnClickListener collect = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClickTracer.onClickStart(v);
					try{
					popup.dismissAll();
					String path = videoPath;
					File file = new File(path);
					try {
											Bitmap bitmap = ImageUtils.getVideoFrame(videoPath, true);
											ByteArrayOutputStream bos = new MutableByteArrayOutputStream();
											bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
											byte[] buffer = bos.toByteArray();
											String base = StringUtils.encodeBase64(buffer);

						MediaMsg mediaMsg = (MediaMsg) message.getParsedContent();

						mediaMsg.setBinValue(base);
						mediaMsg.setMsgId(StringUtil.appendRandomSuffix(getLoginConfig().getUsername()));
						mediaMsg.setDuration(mediaPlayer.getDuration());
						mediaMsg.setUuid(SelranoUtil.stripPathPrefix(videoPath));
						mediaMsg.setFilePath(videoPath);
						// java.io.File.length returns 0 for a path that is not an existing local
						// file, so a remote URL is stored with size 0.
						mediaMsg.setFileSize(file.length());

						message.setContent(mediaMsg.toXml());
						String user = StringUtil.addDomain(message.getNickname(), AppConstant.xmppServerName);

						ChatRecord info = new ChatRecord();
						info.setKey(message.getContent());
						info.setExtra(message.getPhoneticName());
						// For a group-chat receiver with a "/" part, the full receiver replaces
						// the nickname-based user as the record's code and hash input.
						if (StringUtil.isGroupChat(message.getReceiver()) && message.getReceiver().split("/").length > 1) {
							user = message.getReceiver();
						}
						info.setCode(user);
						String loginUser = StringUtil.addDomain(getLoginConfig().getUsername(), AppConstant.xmppServerName);
						// The hash combines the peer, the media link and the logged-in user.
						String hash = StringUtil.uuidFromStrings(user + mediaMsg.getLink(), loginUser);
						info.setId(mediaMsg.getLink());
						info.setHash(hash);
						info.setFlags(1);

						// A positive result means a new row, which is pushed to the web service
						// and confirmed; 0 means the item was already saved; any other value shows
						// nothing.
						int i = (int) CollectDao.getInstance(context).insertCollect(info, 0);
						if (i > 0) {
							((BaseFragmentActivity) context).collectUpdateToWebService();
							ToastUtil.show(
									getResources().getString(R.string.msg_saved));
						} else if (i == 0) {
							ToastUtil.show(getResources().getString(R.string.msg_has_saved));
						}

					} catch (Exception e) {
						Logger.log(Log.DEBUG, "do==CreateVideoThumbnail==Exception" + e.getMessage());
						e.printStackTrace();
					}
					}finally{
						ClickTracer.onClickEnd();
					}
				}
			};
			ClickableItem collects = new ClickableItem();
			collects.setLabel(context.getResources().getString(R.string.collect));
			collects.setClickListener(collect);
			items.add(collects);
			// Forward builds a fresh video MediaMsg with the same thumbnail and file fields,
			// stores it in forwardMessage and opens the contact picker with request 111, whose
			// result onActivityResult handles.
			View.OnClickListener transmit = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClickTracer.onClickStart(v);
					try{
					popup.dismissAll();
					String path = videoPath;

					File file = new File(path);
					try {
						Bitmap bitmap = ImageUtils.getVideoFrame(videoPath,true);
						ByteArrayOutputStream bos = new ByteArrayOutputStream();

						bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);

						byte[] buffer = bos.toByteArray();

						String base = StringUtils.encodeBase64(buffer);
						MediaMsg mediaMsg = new MediaMsg(BaseMsg.MsgType.video);
						mediaMsg.setBinValue(base);
						mediaMsg.setMsgId(StringUtil.appendRandomSuffix(getLoginConfig().getUsername()));
						mediaMsg.setDuration(mediaPlayer.getDuration());
						mediaMsg.setUuid(SelranoUtil.stripPathPrefix(videoPath));
						mediaMsg.setFilePath(videoPath);
						mediaMsg.setFileSize(file.length());
						Intent intent = new Intent(context, RepeatMessageHasSearchActivity.class);
						ArrayList<String> forwardMsgList = new ArrayList<String>();
						forwardMsgList.add(mediaMsg.toXml());
						forwardMessage = mediaMsg;
						intent.putStringArrayListExtra("forwardMsgList", forwardMsgList);
						startActivityForResult(intent, 111);
					} catch (Exception e) {
						e.printStackTrace();
					}
					}finally{
						ClickTracer.onClickEnd();
					}
				}
			};
			ClickableItem transmits = new ClickableItem();
			transmits.setLabel(context.getResources().getString(R.string.transmit));
			transmits.setClickListener(transmit);
			items.add(transmits);
			AlertDialogView mDialogView = new AlertDialogView(context);

			mDialogView.setItems(items);
			popup.showRoundedDialog(mDialogView);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				} else {
					if (mediaPlayer != null) {
						try {
							mediaPlayer.start();
						} catch (IllegalStateException ex) {
							ex.printStackTrace();
						}
					}
				}

			}
			lastTapTime = System.currentTimeMillis();
			// Controls re-appear only when more than 3 s have passed since both the last show and
			// the last play time; lastPlayTime is then zeroed, so afterwards only
			// lastControlShowTime gates. E.g. prepared at t=0: a tap at 2000 does nothing extra,
			// one at 5000 re-shows, and one at 7000 does not, since 7000-5000 = 2000.
			if (lastTapTime - lastControlShowTime > 3000 && lastTapTime - lastPlayTime > 3000) {
				lastPlayTime = 0;
				lastControlShowTime = lastTapTime;
				controller.show();
				headLayout.setVisibility(View.VISIBLE);
				hideHandler.sendEmptyMessageDelayed(3, 3000);
			}

			return super.onSingleTapConfirmed(e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		rootView = getRootview();
		if (showWmv == 1 && floatingWindow == null && getAppContext().isRunningForeground(context, getClass().getName())) {
			floatingHelper.start();
			floatingWindow = SelranoUtil.createSelfCard(context);
			SelranoUtil.addWindowView(getApplicationContext(), floatingWindow, rootView);
		}
		if ((floatingWindow != null && !getAppContext().isRunningForeground(context, getClass().getName())) || showWmv == 0) {
			floatingHelper.stop();
			SelranoUtil.removeWindowView(getApplicationContext(), floatingWindow, rootView);
			floatingWindow = null;
		}
	}

	@Override
	public void onStop() {
		// Always removes the watermark and stops the observer when the activity leaves the screen;
		// onResume adds them back if the rules allow.
		super.onStop();
		SelranoUtil.removeWindowView(getApplicationContext(), floatingWindow, rootView);// 移除窗口
		floatingHelper.stop();
		floatingWindow = null;
	}

	@Override
	public void parserIntent() {
		Intent intent = getIntent();
		videoPath = intent.getStringExtra("netPath");
		showWmv = intent.getIntExtra("isShowWmv", 0); // 悬浮窗
		Logger.log(Log.DEBUG, "yyh----WebVideoActivity----webvideo path===>" + videoPath);
		secretPage = intent.getBooleanExtra("isSecretPage", false);
		Logger.log(Log.DEBUG, "yyh----webvideo isSecretPage===>" + secretPage);
		Logger.log(Log.DEBUG, "yyh----webvideo path===>" + videoPath);

		message = intent.getParcelableExtra("message");

	}

	@Override
	public void pause() {
		if(mediaPlayer==null)return;
		mediaPlayer.pause();
	}

	@Override
	public void seekTo(int i) {
		if(mediaPlayer==null)return;
		mediaPlayer.seekTo(i);
	}

	@Override
	public void setVolume(float mLeftVolume, float mRightVolume) {
		if(mediaPlayer==null)return;
		mediaPlayer.setVolume(mLeftVolume, mRightVolume);
	}

	@Override
	public void start() {
		if(mediaPlayer==null)return;
		mediaPlayer.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		try {
			mediaPlayer.setDisplay(surfaceholder);
			mediaPlayer.prepareAsync();
			prepareStarted = true;
		} catch (Exception e) {
			e.printStackTrace();
			if (!prepareStarted) {
				progressBar.setVisibility(View.GONE);
				ToastUtil.show(getResources().getString(R.string.error_file));
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * These fixed answers tell the controller that pause and both seek directions are always
	 * allowed, that buffering is 0 percent and that full screen is never active.
	 */
	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public boolean isFullScreen() {
		return false;
	}

	@Override
	public void toggleFullScreen() {

	}

	/**
	 * Builds the title-bar popup from chat_media_menu, trimmed by mode, and runs each chosen
	 * action on forwardMessage; every branch returns true, so the click counts as consumed.
	 */
	public View.OnClickListener menuClickListener = new View.OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try{
			final PopupMenu popup = new PopupMenu(WebVideoActivity.this, menuButton);

			MenuInflater inflater = popup.getMenuInflater();

			inflater.inflate(R.menu.chat_media_menu, popup.getMenu());

			if (mode == 1) {
				popup.getMenu().removeItem(R.id.menu_delete);
			} else if (mode == 2) {
				popup.getMenu().removeItem(R.id.menu_collect);
			} else {
				popup.getMenu().removeItem(R.id.menu_delete);
			}

			// Force the popup menu to show item icons via reflection
			try {
				// Looks for a declared field named "mPopup" and calls setForceShowIcon(true) on
				// its value; any failure is printed and the menu is then shown without icons.
				Field[] fields = popup.getClass().getDeclaredFields();
				for (Field field : fields) {
					if ("mPopup".equals(field.getName())) {
						field.setAccessible(true);
						Object menuPopupHelper = field.get(popup);
						Class<?> menuHelperClass = Class.forName(menuPopupHelper.getClass().getName());
						Method method = menuHelperClass.getMethod("setForceShowIcon", new Class[] { boolean.class });
						method.invoke(menuPopupHelper, new Object[] { true });
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {

					switch (item.getItemId()) {
						case R.id.menu_collect:
							// The record's code is the thumb URL with the server domain appended,
							// and its hash combines that code and the link with the logged-in
							// user; the insert result is not checked here.
							String user = StringUtil.addDomain(forwardMessage.getThumbUrl(), AppConstant.xmppServerName);
							ChatRecord info = new ChatRecord();
							info.setKey(forwardMessage.toXml());
							info.setCode(user);
							String loginUser = StringUtil.addDomain(getLoginConfig().getUsername(), AppConstant.xmppServerName);
							String hash = StringUtil.uuidFromStrings(user + forwardMessage.getLink(), loginUser);
							info.setId(forwardMessage.getLink());
							info.setHash(hash);
							info.setFlags(1);

							CollectDao.getInstance(context).insertCollect(info, 0);
							break;
						case R.id.menu_save_sdcard:
							// When the file exists, asks the media scanner to index a .3gp path
							// under external storage, with the file name built from the prefix and
							// videoName, then shows the saved toast.
							if (videoFile.exists()) {
								String fileName = "civert" + "_" + videoName;
								FileInputStream fis = null;
								try {

									fis = new FileInputStream(videoFile);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}

								Intent it = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
								it.setData(Uri.fromFile(new File(AppConstant.externalStoragePath + File.separator + "Pictures/Believe" + File.separator
										+ fileName + ".3gp")));
								sendBroadcast(it);
								showToast(getResources().getString(R.string.vedio_saved));

							}
							break;
						case R.id.menu_share_friend:
							Intent intent = new Intent();
							intent.setClass(context, PostWordPictureActivity.class);
							intent.putExtra("message", forwardMessage.toXml());
							// Opens the post screen in mode 1 with request 196.
							intent.putExtra("mode", 1);
							startActivityForResult(intent, 196);
							break;
						case R.id.menu_send_contacter:
							intent = new Intent(context, RepeatMessageHasSearchActivity.class);
							ArrayList<String> forwardMsgList = new ArrayList<String>();
							forwardMsgList.add(forwardMessage.toXml());
							intent.putStringArrayListExtra("forwardMsgList", forwardMsgList);
							startActivityForResult(intent, 111);
							break;
						case R.id.menu_delete:
							// Hands collectInfo back to the caller under result code 1 and closes
							// the player.
							intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("collectInfo", collectInfo);
							intent.putExtras(bundle);
							setResult(1, intent);
							finish();
							break;

						default:
							ToastHelper.show(getApplicationContext(), WebVideoActivity.this.context.getResources().getString(R.string.no_function),
									Toast.LENGTH_LONG);
							break;
					}
					return true;
				}
			});
			popup.show();
			}finally{
				ClickTracer.onClickEnd();
			}
		}
	};
}
