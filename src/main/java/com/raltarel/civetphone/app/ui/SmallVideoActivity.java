/*
 * Shows a video full screen, playing a local file directly or after a download finishes. onCreate
 * reads the extras, binds the views and calls showVideo, which either calls palyVideo at once or
 * starts a download whose handler calls palyVideo once the file exists. palyVideo only resets the
 * player, sets its source and registers the surface callback. surfaceCreated then attaches the
 * display and prepares the player once, and onPrepared sizes the surface and starts playback. When
 * friendInfo is present and it has no thumbnail yet, a frame is saved as a thumbnail, put at the
 * front of its media lists, stored, and returned to the caller with result 190.
 */
package com.raltarel.civetphone.app.ui;

import app.file.FileUtil;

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
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import logging.Logger;
import app.model2.ChatMessage;
import app.store.FriendCircleDao;
import trace.ClickTracer;
import app.util.ImageUtils;
import selrano.config.AppConstant;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.ProgressView;
import app.util.ToastUtil;
import com.raltarel.view.widget.voice.VideoControllerView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SmallVideoActivity extends BaseActivity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		VideoControllerView.MediaPlayerControl {
	public RelativeLayout mainLayout;

	public ProgressView progressView;                  //进度条

	public SurfaceView videoSurface;                   //视频画面


	public String videoFileName;            //下载文件名
	public String videoPath;                            //视频本地路径
	public String localFileName;                        //本地文件名

	public SurfaceHolder surfaceHolder = null;
	public MediaPlayer mediaPlayer = null;

	/**
	 * Set in onDestroy after the player is released, so a download callback arriving later does
	 * not build a new player that nothing would release.
	 */
	private boolean destroyed = false;
	/**
	 * Makes prepareAsync run only once per data source even if the surface is created again.
	 * palyVideo sets it back to false.
	 */
	private boolean prepareStarted = false;

	public ChatMessage friendInfo;//朋友圈相关的数据


	/**
	 * Download callback when there is no friendInfo. what 0 carries progress in arg1; what 1 means
	 * the download ended. Playback starts only if a file now exists at videoPath, where the
	 * download is written.
	 */
	public Handler playHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					progressView.setProgress(msg.arg1);
					Logger.log(Log.DEBUG, "lij=====================下载失败==");

					break;
				case 1:
					File file = new File(videoPath);
					//判断文件已经下载到本地
					if (file.exists()) {
						//隐藏进度条
						progressView.setVisibility(View.GONE);
						//显示视频画面
						videoSurface.setVisibility(View.VISIBLE);
						//视频播放
						palyVideo(videoPath);
					}
					break;
			}
		}

		;
	};


	/**
	 * Download callback for the friendInfo case: it does what playHandler does, and after playback
	 * begins it also saves a thumbnail and records it in friendInfo.
	 */
	public Handler saveHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					progressView.setProgress(msg.arg1);
					Logger.log(Log.DEBUG, "lij=====================下载失败==");

					break;
				case 1:
					File file = new File(videoPath);
					//判断文件已经下载到本地
					if (file.exists()) {
						//隐藏进度条
						progressView.setVisibility(View.GONE);
						//显示视频画面
						videoSurface.setVisibility(View.VISIBLE);
						//视频播放
						palyVideo(videoPath);
						//保存缩略图
						Bitmap bitmap = ImageUtils.getVideoThumbnailAndDuration(videoPath);
						if (bitmap != null) {
							// The timestamp has 14 digits, from year to second, so the name is
							// unique only to the second.
							String thumbName = "civetvideo_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())) + ".png";
							ImageUtils.saveBitmapToFolder("Pictures/Believe", bitmap, thumbName, null);


							// Builds the path the same way as thumbPrefix in showVideo, so the
							// next time this video opens the thumbnail is found at index 0 and not
							// made again.
							String netStr = AppConstant.externalStoragePath + File.separator + "Pictures/Believe" + File.separator + thumbName;
							List<String> netUrls = friendInfo.getMediaTypes();
							List<String> mediaUrls = friendInfo.getMediaUrls();

							// Both lists get their entry at index 0, so the "video" type and the
							// thumbnail path stay paired at the same position.
							netUrls.add(0, "video");
							mediaUrls.add(0, netStr);
							friendInfo.setMediaTypes(netUrls);
							friendInfo.setMediaUrls(mediaUrls);
							FriendCircleDao.getInstance(context).replaceResources(friendInfo);
							Intent intent = new Intent();
							//返回修改资源的朋友
							intent.putExtra("returnFriendInfo", friendInfo);
							// The caller receives the updated friendInfo under "returnFriendInfo"
							// with result code 190.
							setResult(190, intent);
							AppConstant.selectedServer = null;
						}
					}
					break;
			}
		}

		;
	};

	public final void init() {
		progressView = (ProgressView) findViewById(R.id.progress_view);
		videoSurface = (SurfaceView) findViewById(R.id.video_view);
		mainLayout = (RelativeLayout) findViewById(R.id.activity_main);
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracer.trackStart(v);
				try {
					// finish runs inside try so that trackEnd is called even if finish throws.
					finish();
				} finally {
					ClickTracer.trackEnd();
				}
			}
		});
	}

	/**
	 * Each extra may be missing and read as null. showVideo does nothing when videoPath is null.
	 */
	public final void loadIntentExtras() {
		Intent intent = getIntent();
		//视频名称
		videoFileName = intent.getStringExtra("videoFileName");
		//视频本地路径
		videoPath = intent.getStringExtra("videoPath");
		friendInfo = (ChatMessage) intent.getSerializableExtra("friendInfo");
	}

	public void onCreate(Bundle savedInstanceState) {
		// 全屏显示, ！！！注意：一定要在setContenView()之前。帮助您隐藏掉标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//设置界面布局
		setContentView(R.layout.samll_video);
		// Extras must be read and views bound before showVideo, because it reads videoPath and
		// friendInfo and changes progressView and videoSurface.
		loadIntentExtras();
		init();

		//判断文件在本地是否已经存在
		showVideo();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// 释放对象
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
	}

	public int videoHeight = 0;
	public int videoWidth = 0;

	/**
	 * Keeps the aspect ratio. In portrait the width fills the screen: a 1080-pixel-wide screen and
	 * a 640x480 video give a height of 0.75 × 1080 = 810. In landscape the height fills: 1080 high
	 * gives a width of 1.333 × 1080 = 1440. If the divisor is reported as 0, float division gives
	 * Infinity or NaN, and the int cast turns these into Integer.MAX_VALUE or 0.
	 */
	public void onPrepared(MediaPlayer mp) {
		videoHeight = mp.getVideoHeight();
		videoWidth = mp.getVideoWidth();

		//调整屏幕显示
		ViewGroup.LayoutParams params = videoSurface.getLayoutParams();
		int op = getResources().getConfiguration().orientation;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		if (op == Configuration.ORIENTATION_PORTRAIT) {
			params.width = width;
			params.height = (int) (((float) videoHeight / (float) videoWidth) * width);
		} else {
			params.height = height;
			params.width = (int) (((float) videoWidth / (float) videoHeight) * height);
		}
		videoSurface.setLayoutParams(params);
		mp.start();
	}

	public void onCompletion(MediaPlayer mp) {
	}

	/**
	 * The controller methods below report no pause, seek, buffering or position support, so a
	 * controller reading them sees a fixed, non-seekable player.
	 */
	@Override
	public boolean canPause() {
		return false;
	}

	@Override
	public boolean canSeekBackward() {
		return false;
	}

	@Override
	public boolean canSeekForward() {
		return false;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	/**
	 * Does not start playback. It reuses one player, and reset returns it to idle so that
	 * setDataSource is allowed again. Preparing waits for surfaceCreated, because prepareAsync
	 * needs the display attached first.
	 */
	public void palyVideo(String path) {
		if (destroyed) {
			return;
		}
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		surfaceHolder = videoSurface.getHolder();

		Logger.log(Log.DEBUG, "lij=====================item==========path=" + path);
		try {
			surfaceHolder.addCallback(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.reset();
			// Cleared so that the next surfaceCreated prepares this new source.
			prepareStarted = false;
			mediaPlayer.setDataSource(path);
			Logger.log(Log.DEBUG, "lij=====================palyVideo==========+ palyVideo=");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCurrentPosition() {
		return 0;
	}

	@Override
	public int getDuration() {
		return 0;
	}

	@Override
	public boolean isFullScreen() {
		return false;
	}

	@Override
	public boolean isPlaying() {
		return false;
	}

	@Override
	public void pause() {

		Logger.log(Log.DEBUG, "lij=====================pause===========");

	}

	/**
	 * Seeking is passed to the player only once palyVideo has created it.
	 */
	@Override
	public void seekTo(int pos) {
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(pos);
		}
		Logger.log(Log.DEBUG, "lij=====================seekTo===========");

	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {

	}

	@Override
	public void start() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
		Logger.log(Log.DEBUG, "lij=====================start===========");

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * This callback is registered only by palyVideo, after mediaPlayer exists, so mediaPlayer is
	 * non-null here. When the surface is recreated, the display is attached again but preparing is
	 * skipped.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mediaPlayer.setDisplay(holder);
		if (prepareStarted) {
			return;
		}

		try {
			mediaPlayer.prepareAsync();
			prepareStarted = true;

		} catch (Exception e) {

			try {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setType("video/*");
				// setDataAndType replaces the type set above.
				Uri uri = Uri.parse(videoPath);
				if (uri.getScheme() == null) {
					uri = Uri.fromFile(new File(videoPath));
				}
				i.setDataAndType(uri, "video/*");
				startActivity(i);
				// This screen closes once another app has been launched to play the video.
				this.finish();
				e.printStackTrace();

			} catch (Exception ee) {
				ToastUtil.show(getResources().getString(R.string.no_use_app));
			}


		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	public void toggleFullScreen() {

	}

	/**
	 * Handles four cases. With friendInfo, a local file is played and, once, thumbnailed; otherwise the
	 * first media url is downloaded into the per-user folder. Without friendInfo, a local file is
	 * played, or videoFileName is downloaded. A null videoPath does nothing.
	 */
	public void showVideo() {

		if (friendInfo != null && videoPath != null) {
			//判断文件在本地是否已经存在
			File file = new File(videoPath);
			if (file.exists()) {
				palyVideo(videoPath);
				List<String> oldUrls = friendInfo.getMediaUrls();
				String thumbPrefix = AppConstant.externalStoragePath + File.separator + "Pictures/Believe" + File.separator + "civetvideo_";
				// The first media url marks an existing thumbnail when it lies under
				// Pictures/Believe and starts with civetvideo_, as saved below. A null or empty
				// list counts as no thumbnail.
				boolean hasThumb = oldUrls != null && !oldUrls.isEmpty() && oldUrls.get(0) != null && oldUrls.get(0).startsWith(thumbPrefix);
				//保存缩略图
				Bitmap bitmap = hasThumb ? null : ImageUtils.getVideoThumbnailAndDuration(videoPath);
				if (bitmap != null) {
					String thumbName = "civetvideo_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())) + ".png";
					ImageUtils.saveBitmapToFolder("Pictures/Believe", bitmap, thumbName, null);


					String netStr = AppConstant.externalStoragePath + File.separator + "Pictures/Believe" + File.separator + thumbName;
					List<String> netUrls = friendInfo.getMediaTypes();
					List<String> mediaUrls = friendInfo.getMediaUrls();

					netUrls.add(0, "video");
					mediaUrls.add(0, netStr);
					friendInfo.setMediaTypes(netUrls);
					friendInfo.setMediaUrls(mediaUrls);
					FriendCircleDao.getInstance(context).replaceResources(friendInfo);
					Intent intent = new Intent();
					//返回修改资源的朋友
					intent.putExtra("returnFriendInfo", friendInfo);
					setResult(190, intent);
					AppConstant.selectedServer = null;
				}
			} else {
				//本地文件名赋值
				String[] split = friendInfo.getMediaUrls().get(0).split("/");
				String localFileName = split[split.length - 1];
				//显示进度条
				progressView.setVisibility(View.VISIBLE);
				//隐藏视频画面
				videoSurface.setVisibility(View.GONE);
				// Downloads into a folder named by the logged-in user's id under the friend-circle
				// image folder. saveHandler then plays the video only if a file exists at
				// videoPath.
				FileUtil.downloadMediaToCache(friendInfo.getMediaUrls().get(0), ImageUtils.friendCircleImgDir + File.separator + getLoginConfig().getUserId(), localFileName, ".3gp", friendInfo, saveHandler);
			}
		}

		// At most one of the two branches runs, because friendInfo does not change in between.
		if (friendInfo == null && videoPath != null) {
			File file = new File(videoPath);
			if (file.exists()) {
				palyVideo(videoPath);
			} else {
				if (videoFileName != null) {
					String[] split = videoFileName.split("/");
					// Unlike the friendInfo branch, this one stores the name in the field.
					localFileName = split[split.length - 1];

					//显示进度条
					progressView.setVisibility(View.VISIBLE);
					//隐藏视频画面
					videoSurface.setVisibility(View.GONE);
					//保存地址
					FileUtil.downloadMediaSimple(videoFileName.replace(" ", "%20"), null, videoPath, ".3gp", playHandler);
				}
			}
		}

	}

}
