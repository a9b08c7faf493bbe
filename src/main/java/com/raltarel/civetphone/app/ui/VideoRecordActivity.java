/*
 * Records a video clip from the camera to the file path passed in the intent, then lets the user
 * play it back and either send it on or discard it. surfaceCreated opens the camera and attaches
 * its preview, and surfaceChanged sets the focus mode and starts the preview. The start button
 * unlocks the camera for startRecording, which builds a MediaRecorder, begins the countdown and
 * registers the shake listener. stopRecording runs on the button, on the recorder's max-duration
 * event or in onPause; it frees recorder and camera, measures the file and prepares a MediaPlayer
 * on the same surface. The recording and stopped flags are shared by all these callbacks and
 * decide whether a surface event opens the camera or prepares playback.
 */
package com.raltarel.civetphone.app.ui;

import app.file.FileUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import com.raltarel.civetphone.R;

import trace.ClickTracer;

import app.dialog.DialogHelper;
import app.util.ActivityHelper;
import util.DateUtil;
import logging.Logger;

@SuppressLint("NewApi")
public class VideoRecordActivity extends BaseActivity implements
		SurfaceHolder.Callback, OnPreparedListener, OnCompletionListener {
	public SurfaceView surfaceView;
	public ImageButton changeCameraButton;
	public ImageButton startButton;
	public ImageButton playButton;
	public TextView sendTextView;
	public ImageView backButton;
	public Camera camera;
	public MediaRecorder mediaRecorder;
	public MediaPlayer mediaPlayer;
	/**
	 * True only between a successful mediaRecorder.start() and the next stop; releaseRecorder
	 * reads it to decide whether stop() must be called.
	 */
	public boolean recording = false;
	/**
	 * Filled from MediaPlayer.getDuration() in onPrepared, in milliseconds, and returned to the
	 * caller as video_duration.
	 */
	public long videoDuration = 0;
	/**
	 * Byte length of the recorded file, read in stopRecording; 0 means nothing was written and
	 * triggers the failure dialog.
	 */
	public long videoSize = 0;
	/**
	 * Limit in milliseconds from the video_max_duration extra, used both as the MediaRecorder max
	 * duration and as the countdown length; defaults to 0 when the extra is absent.
	 */
	public long maxDuration = 0;
	/**
	 * Set once recording ends; afterwards surface callbacks no longer open the camera but prepare
	 * playback instead.
	 */
	public boolean stopped = false;
	public String filePath;
	public DialogHelper dialog;
	public RelativeLayout headLayout;
	public RelativeLayout remindLayout;
	public RelativeLayout parameterLayout;
	public LinearLayout countDownLayout;
	public ImageView countDownCircle;
	public TextView countDownText;
	public LinearLayout videoInfoLayout;
	public TextView durationText;
	public TextView sizeText;
	public int cameraOrientation = 0;
	public int fromSource = 0;      //1：聊天图片文字中的视频录制
	/**
	 * Preview rotation in degrees; 90 matches the portrait lock and is recomputed when switching
	 * to the front camera.
	 */
	public int displayOrientation = 90;
	public boolean autoFocusEnabled = false;
	public int cameraFacing = 1;    // 1 while the back camera is in use, 0 for the front camera
	public int displayRotation = 0;
	public SensorManager sensorManager;
	/**
	 * Set by onPrepared and cleared by startPlayback, so each playback needs a fresh prepare,
	 * which onCompletion triggers.
	 */
	public boolean playbackReady = false;
	public AnimationDrawable countDownAnimation = null;
	private CountDownTimer countDownTimer;

	public OnClickListener startClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every click handler in this class pairs onClickStart with onClickEnd in a finally
			// block, so the tracer is closed even if the handler throws.
			ClickTracer.onClickStart(v);
			try {
				if(!recording){
					parameterLayout.setVisibility(View.GONE);
					if (camera != null) {
						// The preview is stopped and the camera unlocked before startRecording,
						// because MediaRecorder.setCamera needs an unlocked camera to take it
						// over.
						camera.stopPreview();
						camera.unlock();
						startRecording();
					}
				}else{
					stopRecording(true);
				}
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	/**
	 * Detects shaking while recording and briefly shows remindLayout; registered in startRecording
	 * and unregistered on stop or back.
	 */
	public SensorEventListener sensorListener = new SensorEventListener() {
		public long lastShakeTime = 0;
		public float x, y, z, lastX = 0, lastY = 0, lastZ = 0;
		public long lastTime;

		@Override
		public void onAccuracyChanged(Sensor sensor, int arg1) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			long currentTime = System.currentTimeMillis();
			// Samples are thinned to at most one every 100 ms, so diffTime is always above 100 and
			// the division below cannot be by zero.
			if ((currentTime - lastTime) > 100) {
				long diffTime = (currentTime - lastTime);
				lastTime = currentTime;
				x = event.values[SensorManager.DATA_X];
				y = event.values[SensorManager.DATA_Y];
				z = event.values[SensorManager.DATA_Z];
				// Speed is the change in the summed axes per millisecond scaled by 10000; e.g. a
				// summed change of 7 over 120 ms gives 7 / 120 * 10000 ≈ 583, above 500, while 6
				// gives exactly 500 and does not count.
				float diffSpeed = Math.abs(x + y + z - lastX - lastY - lastZ)/ diffTime * 10000;
				// The 2000 ms gap keeps the reminder from being re-triggered while the previous
				// one is still showing.
				if (diffSpeed > 500 && (currentTime - lastShakeTime) > 2000) {
					lastShakeTime = currentTime;
					remindLayout.setVisibility(View.VISIBLE);
					remindLayout.postDelayed(new Runnable() {

						@Override
						public void run() {
							remindLayout.setVisibility(View.GONE);
						}
					}, 2000);
				}
				lastX = x;
				lastY = y;
				lastZ = z;
			}
		}
	};

	/**
	 * Creates missing parent directories and an empty file at filePath so the recorder has an
	 * existing target; an existing file is left as is.
	 */
	public final File ensureFileExists() throws IOException {
		File file = new File(filePath);
		if (!file.exists()) {
			File tempFile = file.getParentFile();
			if (!tempFile.exists()) {
				tempFile.mkdirs();
			}

			file.createNewFile();
		}
		return file;
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		// After a playback ends, the player is released and a new one prepared, so onPrepared
		// shows the play button and info again.
		releasePlayer();
		prepareVideo();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Orientation is locked to portrait, which the fixed 90 degree preview and orientation
		// hint for the back camera rely on.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.video_recorder_layout);
		initTopBar("");
		parserIntent();
		init();
		updateDisplayRotation();
		// The sensor manager is only used after startRecording, so obtaining it last in onCreate
		// is enough.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public void onDestroy() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		// Back is routed to the confirmation dialog; returning false reports every key, Back
		// included, as not consumed.
		return false; 
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen mid-recording finalises the clip the same way a stop does, then drops
		// any player that stopRecording just created.
		if (recording) {
			stopRecording(false);
			releasePlayer();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Runs once prepareAsync completes; it shows the length and size of the clip and enables
		// the play button.
		videoDuration = mp.getDuration();
		playButton.setVisibility(View.VISIBLE);
		videoInfoLayout.setVisibility(View.VISIBLE);
		durationText.setText(DateUtil.formatMillis(videoDuration, "m:ss"));
		sizeText.setText(FileUtil.formatFileSize(videoSize));
		playbackReady = true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void parserIntent() {
		Intent intent = getIntent();
		// All three extras fall back to defaults; a missing video_max_duration gives 0, which the
		// recorder treats as no limit.
		this.maxDuration = intent.getLongExtra("video_max_duration", 0);
		this.filePath = intent.getStringExtra("video_file_path");
		fromSource = intent.getIntExtra("from", 0);
	}

	public void prepareVideo() {
		try {
			// A new player is created on each call and bound to the same surface the camera
			// preview used; preparation is asynchronous and finishes in onPrepared.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.setDisplay(surfaceView.getHolder());

			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Listeners and stream type are set on the player even when setDataSource or setDisplay
		// threw and the exception was only logged.
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	public OnClickListener switchCameraListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			ClickTracer.onClickStart(view);
			try {
				// Toggles between back and front camera by scanning all camera ids for the first
				// one facing the other way; if none exists, the current camera and cameraFacing
				// stay unchanged.
				CameraInfo cameraInfo = new Camera.CameraInfo();
				int cameraCount = Camera.getNumberOfCameras();
				if(cameraFacing == 1){
					for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
						Camera.getCameraInfo(camIdx, cameraInfo);
						if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
							releaseCamera();
							camera = Camera.open(camIdx);
							try {
								cameraOrientation = cameraInfo.orientation;
								// The front camera image is mirrored, so its angle is subtracted
								// from 360; e.g. sensor orientation 270 and rotation 0 gives (360
								// - 270) % 360 = 90.
								displayOrientation = (360 - (cameraInfo.orientation + displayRotation) % 360) % 360;
								camera.setDisplayOrientation(displayOrientation);
								camera.setPreviewDisplay(surfaceView.getHolder());
								camera.startPreview();
							} catch (IOException exception) {
								releaseCamera();
								exception.printStackTrace();
							}
							// cameraFacing is flipped even if attaching the preview failed and the
							// camera was released.
							cameraFacing = 0;
							break;
						}
					}
				}else{
					for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
						Camera.getCameraInfo(camIdx, cameraInfo);
						if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
							releaseCamera();
							camera = Camera.open(camIdx);
							try {
								// Back camera angle is sensor orientation minus display rotation,
								// wrapped into 0 to 359; e.g. 90 with rotation 0 gives 90.
								int result = (cameraInfo.orientation - displayRotation + 360) % 360;
								camera.setDisplayOrientation(result);
								camera.setPreviewDisplay(surfaceView.getHolder());
								camera.startPreview();
							} catch (IOException exception) {
								releaseCamera();
								exception.printStackTrace();
							}
							cameraFacing = 1;
							break;
						}
						
					}
				}
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	public final void startPlayback() {
		try {
			// Only plays after onPrepared; any exception from start releases the player so a later
			// prepare starts clean.
			if (mediaPlayer != null && playbackReady) {
				playButton.setVisibility(View.GONE);
				videoInfoLayout.setVisibility(View.GONE);
				mediaPlayer.start();
				playbackReady = false;
			}
		} catch (Exception e) {
			releasePlayer();
		}
	}

	public final void releaseCamera() {
		if (camera != null) {
			// The preview callback is cleared and the camera relocked before release, which takes
			// the camera back from the recorder that was given it unlocked.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.lock();
			camera.release();
			camera = null;
		}
	}

	public final void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public final void releaseRecorder() {
		if (mediaRecorder != null) {
			// stop() is only called while recording, since MediaRecorder throws if it never
			// started or captured no data; those errors are logged and cleanup continues.
			if (recording) {
				try {
					mediaRecorder.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// reset then release frees the native recorder; the field is nulled so later calls
			// become no-ops.
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	public final void startRecording() {
		try {
			// A file that cannot be created aborts recording and releases the camera, which
			// startClickListener had already unlocked.
			ensureFileExists();
		} catch (IOException exception) {
			releaseCamera();
			exception.printStackTrace();
			return;
		}
		
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setCamera(camera);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// The front camera's raw sensor orientation becomes the file's rotation hint, while the
		// back camera always uses 90 to match the portrait preview.
		if( cameraFacing == 0){
			mediaRecorder.setOrientationHint(cameraOrientation);
		}else{
			mediaRecorder.setOrientationHint(90);
		}
		
		CamcorderProfile profile;
		// Quality is chosen by fallback: QVGA if supported, else 480P, else CIF, else the
		// guaranteed QUALITY_LOW.
		if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QVGA)) {
			profile = CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA);
			Logger.log(Log.DEBUG, "CamcorderProfile-------------------QUALITY_QVGA------profile:" + profile.audioCodec);
		} else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
			profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
			Logger.log(Log.DEBUG, "CamcorderProfile-------------------QUALITY_480P------profile:" + profile.audioCodec);
		} else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_CIF)) {
			profile = CamcorderProfile.get(CamcorderProfile.QUALITY_CIF);
			Logger.log(Log.DEBUG, "CamcorderProfile-------------------QUALITY_CIF------profile:" + profile.audioCodec);
		} else {
			profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
			Logger.log(Log.DEBUG, "CamcorderProfile-------------------QUALITY_LOW------profile:" + profile.audioCodec);
		}

		mediaRecorder.setProfile(profile);
		// The long limit is narrowed to int milliseconds.
		mediaRecorder.setMaxDuration((int) maxDuration);
		mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
		mediaRecorder
				.setOnInfoListener(new MediaRecorder.OnInfoListener() {

					@Override
					public void onInfo(MediaRecorder recorder, int what,
							int extra) {
						// The recorder stops itself at the limit; this handler then runs the same
						// stop path as the stop button.
						if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
							stopRecording(true);
						}
					}
				});
		mediaRecorder.setOutputFile(filePath);
		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
			// The shake listener and the countdown start only after start() succeeded, and
			// recording is set last so a failure leaves it false.
			Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorManager.registerListener(sensorListener,accelerometerSensor,SensorManager.SENSOR_DELAY_GAME);
			startCountDown();
			recording = true;
		} catch (IllegalStateException exception) {
			// On prepare or start failure both recorder and camera are freed and the screen stays
			// in its idle state.
			releaseRecorder();
			releaseCamera();
			exception.printStackTrace();
		} catch (IOException exception) {
			releaseRecorder();
			releaseCamera();
			exception.printStackTrace();
		}
	}

	public void back() {
		dialog = new DialogHelper(VideoRecordActivity.this);
		// Shows a cancel/confirm dialog; confirm discards the recording and closes the screen,
		// cancel just dismisses it.
		dialog.showAlertDialog(
				"",
				getResources().getString(R.string.recorder_back_dialog),
				context.getResources().getString(R.string.cancel),
				context.getResources().getString(R.string.confirm),
				confirmBackListener, cancelBackListener);
	}

	/**
	 * Stops the active recording, releases camera and recorder and prepares
	 * the recorded file for playback. Shows an error dialog when the file is
	 * empty.
	 */
	public void stopRecording(boolean isUserStopped) {
		// Resources are released only if recording actually started; the rest runs regardless, so
		// a second call is harmless apart from redoing the UI changes.
		if (mediaRecorder != null && recording) {
			releaseRecorder();
			releaseCamera();
			recording = false;
		}
		sensorManager.unregisterListener(sensorListener);
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		recording = false;
		stopped = true;

		startButton.setVisibility(View.GONE);
		headLayout.setVisibility(View.VISIBLE);
		countDownLayout.setVisibility(View.GONE);
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clearing fullscreen brings back the status bar and the header with the send action for
		// the playback phase.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		
		File videoFile = new File(filePath);
		videoSize = videoFile.length();
		Logger.log(Log.DEBUG, "stopRecorder-----------------------size:" + videoSize);
		// An empty file means the recording failed; it is deleted and a dialog whose confirm
		// closes the activity is shown.
		if (videoSize == 0) {
			videoFile.delete();
			dialog = new DialogHelper(VideoRecordActivity.this);
			dialog.showSingleButtonDialog("",
					getResources().getString(R.string.recorder_video_fail),
					context.getResources().getString(R.string.confirm),
							errorDialogListener);
		}
		// stopped was just set, so playback preparation starts from the file at filePath.
		if (stopped) {
			prepareVideo();
		}
	}

	public final void init() {
		backButton = (ImageView) findViewById(R.id.title_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracer.onClickStart(v);
				try {
					back();
				} finally {
					ClickTracer.onClickEnd();
				}
			}
		});
		sendTextView = (TextView) findViewById(R.id.confirmTextView);
		sendTextView.setText(context.getResources().getString(
				R.string.send_hi_text));
		sendTextView.setOnClickListener(sendClickListener);
		sendTextView.setVisibility(View.VISIBLE);

		headLayout = (RelativeLayout) findViewById(R.id.main_head);
		startButton = (ImageButton) findViewById(R.id.start_recoder_btn);
		startButton.setOnClickListener(startClickListener);
		changeCameraButton = (ImageButton) findViewById(R.id.change_camera);
		changeCameraButton.setOnClickListener(switchCameraListener);
		parameterLayout = (RelativeLayout) findViewById(R.id.recorder_parameter_layout);
		playButton = (ImageButton) findViewById(R.id.play_video);
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ClickTracer.onClickStart(view);
				try {
					startPlayback();
				} finally {
					ClickTracer.onClickEnd();
				}
			}
		});
		countDownLayout = (LinearLayout) findViewById(R.id.down_count_layout);
		countDownCircle = (ImageView) findViewById(R.id.down_count_circle);
		countDownText = (TextView) findViewById(R.id.down_count_text);
		videoInfoLayout = (LinearLayout) findViewById(R.id.video_info_layout);
		// 178 of 255 is about 70 percent opacity.
		videoInfoLayout.getBackground().setAlpha(178);//设置背景透明度30%
		durationText = (TextView) findViewById(R.id.duration_text);
		sizeText = (TextView) findViewById(R.id.size_text);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		// This activity receives the surface lifecycle callbacks, which drive opening the camera
		// and preparing playback.
		surfaceView.getHolder().addCallback(this);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		remindLayout = (RelativeLayout) findViewById(R.id.remind_layout);
		new ActivityHelper(this);
	}

	/**
	 * Dismisses the back dialog and drops the reference; nothing else changes.
	 */
	public DialogInterface.OnClickListener cancelBackListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int arg1) {
			VideoRecordActivity.this.dialog.dismiss();
			VideoRecordActivity.this.dialog = null;
		}
	};

	/**
	 * Confirmed back: stops any recording, frees camera, recorder and player, stops the animation,
	 * deletes the file and finishes without setting a result.
	 */
	public DialogInterface.OnClickListener confirmBackListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int i) {
			if (mediaRecorder != null && recording) {
				releaseRecorder();
				releaseCamera();
				recording = false;
			}
			File videoFile = new File(filePath);
			sensorManager.unregisterListener(sensorListener);
			if (mediaRecorder != null && recording) {
				releaseRecorder();
				releaseCamera();
				recording = false;
			}
			recording = false;
			stopped = true;

			startButton.setVisibility(View.GONE);
			headLayout.setVisibility(View.VISIBLE);
			countDownLayout.setVisibility(View.GONE);
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

			releaseCamera();
			releaseRecorder();
			releasePlayer();
			if(countDownAnimation != null){
				countDownAnimation.stop();
				countDownAnimation = null;
			}
			if (videoFile.exists()) {
				videoFile.delete();
			}
			VideoRecordActivity.this.dialog.dismiss();
			VideoRecordActivity.this.dialog = null;
			VideoRecordActivity.this.finish();
		}
	};

	/**
	 * Swaps the start button to its stop look, starts the circle animation and counts down
	 * maxDuration in one second ticks, showing the remaining time as m:ss.
	 */
	public void startCountDown() {

		startButton.setBackgroundResource(R.drawable.video_recorder_stop_btn);
		countDownLayout.setVisibility(View.VISIBLE);
		countDownCircle.setBackgroundResource(R.anim.video_recode_animation);
		countDownAnimation = (AnimationDrawable) countDownCircle.getBackground();
		countDownAnimation.start();
		// With maxDuration 0 the timer finishes almost at once, showing 0:00 and stopping the
		// animation.
		countDownTimer = new CountDownTimer(maxDuration, 1000) {
			public void onTick(long millisUntilFinished) {
				countDownText.setText(DateUtil.formatMillis(millisUntilFinished, "m:ss"));
			}

			// Reaching zero only updates the display; the recording itself is stopped by the
			// recorder's max-duration event.
			public void onFinish() {
				countDownText.setText(DateUtil.formatMillis(0, "m:ss"));
				if(countDownAnimation != null){
					countDownAnimation.stop();
					countDownAnimation = null;
				}
			}
		}.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 196 is the forward started by sendClickListener; its result 197 and data are
		// passed on to this activity's caller.
		if (requestCode == 196 && resultCode == 197) {
			setResult(197, data);
			finish();
		}
		if (resultCode == 198) {
			finish();
		}
	}

	public void updateDisplayRotation() {
		// Converts the Surface rotation constant into degrees, used by the camera-switch
		// orientation formulas.
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
			case Surface.ROTATION_0:
				displayRotation = 0;
				break;
			case Surface.ROTATION_90:
				displayRotation = 90;
				break;
			case Surface.ROTATION_180:
				displayRotation = 180;
				break;
			case Surface.ROTATION_270:
				displayRotation = 270;
				break;
		}
	}

	public OnClickListener sendClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			ClickTracer.onClickStart(arg0);
			try {
				Intent intent = new Intent();
				Logger.log(Log.DEBUG, "lij======================filePath===" + filePath);
				// When fromSource is 1 the clip is forwarded to PostWordPictureActivity in mode 2
				// and the answer arrives in onActivityResult; otherwise path, duration and size
				// are returned directly with result 197.
				if (fromSource == 1) {//在聊天中发送视频
					intent.setClass(VideoRecordActivity.this,
							PostWordPictureActivity.class);
					intent.putExtra("mode", 2);
					intent.putExtra("videoPath", filePath);
					startActivityForResult(intent, 196);
				} else {
					intent.putExtra("video_file_path", filePath);
					intent.putExtra("video_duration", videoDuration);
					intent.putExtra("video_size", videoSize);
					setResult(197, intent);
					finish();
				}
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	/**
	 * Handles the confirm of the failure dialogs: frees all media objects, deletes any partial
	 * file and closes the activity.
	 */
	public DialogInterface.OnClickListener errorDialogListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			File videoFile = new File(filePath);
			releaseCamera();
			releasePlayer();
			releaseRecorder();
			if (videoFile.exists()) {
				videoFile.delete();
			}
			VideoRecordActivity.this.finish();
			VideoRecordActivity.this.dialog.dismiss();
			VideoRecordActivity.this.dialog = null;
		}
	};

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Focus and preview are configured only while the camera is open and recording has not
		// ended; after stopping the surface belongs to the player.
		if (camera != null && !stopped) {
			try {
				if (camera != null) {
					Parameters parameters = camera.getParameters();
					List<String> focusModes = parameters.getSupportedFocusModes();
					// Continuous video focus is preferred; only plain auto focus sets
					// autoFocusEnabled, which triggers the single autoFocus call after the preview
					// starts.
					if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
						parameters
								.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
						autoFocusEnabled = true;
						parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					}
					camera.setParameters(parameters);
				}
				camera.startPreview();
				if (autoFocusEnabled) {
					camera.autoFocus(null);
				}
			} catch (Exception e) {
				// Any failure here shows the camera-failure dialog and frees the camera; its
				// confirm closes the activity.
				dialog = new DialogHelper(VideoRecordActivity.this);
				dialog.showSingleButtonDialog(
						"",
						getResources().getString(R.string.open_camera_fail),
						context.getResources().getString(R.string.confirm),
										errorDialogListener);
				releaseCamera();
			}
		}
	}

	/**
	 * Chooses the same focus modes as surfaceChanged but sets autoFocusEnabled for both continuous
	 * and auto focus.
	 */
	public void setCameraParams() {
		if (camera != null) {
			Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				autoFocusEnabled = true;
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				autoFocusEnabled = true;
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			camera.setParameters(parameters);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Once stopped, a recreated surface does not reopen the camera, leaving it free for
		// playback, and a released player is prepared again.
		if (camera == null && !stopped) {
			try {
				camera = Camera.open(CameraInfo.CAMERA_FACING_BACK);
				// The initial preview angle is fixed at 90 to match the portrait lock; the switch
				// listener computes it from the camera info instead.
				camera.setDisplayOrientation(90);
				camera.setPreviewDisplay(holder);
			} catch (IOException exception) {
				releaseCamera();
				exception.printStackTrace();
			} catch (Exception e) {
				dialog = new DialogHelper(VideoRecordActivity.this);
				dialog.showSingleButtonDialog(
						"",
						getResources().getString(R.string.open_camera_fail),
						context.getResources().getString(R.string.confirm),
						errorDialogListener);
				releaseCamera();
			}
		} else if (stopped && mediaPlayer == null && videoSize > 0) {
			prepareVideo();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is freed whenever the surface goes away; surfaceCreated reopens it later if
		// recording has not ended.
		releaseCamera();
	}

}
