/*
 * Overlay drawn above the camera preview. It fills the view with a background color and clears a
 * circle so the preview shows through. Around that circle it draws a dashed ring, a progress arc,
 * a dot and two text lines. Each redraw also feeds the latest frame to the LockScreen: mode 1
 * enrolls inline, mode 0 unlocks through UnlockTask and mode 2 recognizes through RecognizeTask.
 * The stopping, stopped and comparing fields pause frame processing while a comparison runs, and
 * resume it once intervalMs has passed. Outcomes and failure counts go to the owning FaceActivity,
 * which is finished with a result code.
 */
package com.raltarel.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.raltarel.selrano.lockscreen.LockScreen;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.FaceActivity;
import com.raltarel.civetphone.app.ui.LockActivity;

import app.model2.ConfigOptions;
import app.util.SelranoUtil;
import util.StringUtil;

import logging.Logger;

public class FaceProgressView extends View {

	/**
	 * Counts showNextTip calls: values 1 to 4 choose a head-movement instruction for text1, and 5
	 * tells the activity to update its tips view.
	 */
	public int tipStep = 0;
	
	public float centerX;
	public float centerY;
	public float radius;
	
	public String text1 = "";
	public String text2 = "";
	
	public boolean progressRunning = false;
	/**
	 * Distances in pixels below the ring: text1's baseline sits text1Distance under the ring's
	 * bottom, and text2's baseline sits a further text2Distance down.
	 */
	public float text1Distance = 150;
	public float text2Distance = 70;
	
	public int progressBaseColor = Color.BLUE;
	public int progressColor = Color.RED;
	
	/**
	 * Gap in pixels between the cleared circle and the dashed ring that surrounds it.
	 */
	public float progressDistance = 18;
	public float progressStrokeWidth = 2;
	
	public OnProgressCompleteListener progressListener;
	
	/**
	 * Duration in milliseconds of the countdown that sweeps the progress arc through a full 360
	 * degrees.
	 */
	public long maxProgress = 2000;
	public int backgroundColor = getContext().getResources().getColor(R.color.face_bg_color);
	public int text1Color = getContext().getResources().getColor(R.color.text1_color);
	public int text2Color = getContext().getResources().getColor(R.color.text2_color);
	public int text1Size = 60;
	public int text2Size = 60;
	public int defaultTextSize = 60;
	public Paint paint;
	public float text1X;
	public float text2X;
	public float dotRadius = 8;
	/**
	 * Degrees of the arc swept clockwise from the top; 0 means idle, and startProgress only starts
	 * a sweep from 0.
	 */
	public float progressAngle;
	public Xfermode xfermode;
	public LockScreen lockScreen;
	/**
	 * Selects what onDraw does with a frame: 1 enrolls, 0 unlocks, 2 recognizes.
	 */
	public int mode;
	public int imageWidth;
	public int imageHeight;
	/**
	 * Minimum milliseconds between comparisons in modes 0 and 2, and the period after which
	 * enrollment progress is reset in mode 1.
	 */
	public int intervalMs;
	/**
	 * Volatile because AsyncTask workers write it from a background thread while onDraw reads it
	 * on the UI thread; 1 pauses frame processing.
	 */
	public volatile int stopping;
	public int stopped;
	/**
	 * Failed comparisons so far; the session ends when this equals FaceActivity.getCompareTimes().
	 */
	public int unlockFailedTimes = 0;
	public byte[] getmYUVData() {
		return yuvData;
	}


	public void setmYUVData(byte[] mCameraYUV) {
		this.yuvData = mCameraYUV;
	}


	/**
	 * Filled by CameraSurfaceView's frame callback; it stays null until the first frame arrives,
	 * and onDraw processes nothing before then.
	 */
	public byte[] yuvData;
	public byte[] rgbData;
	public RectF rect;
	public CountDownTimer timer;
	public Activity activity;
	public long lastResetTime = System.currentTimeMillis();
	public long lastCompareTime = System.currentTimeMillis();

	/**
	 * True while a comparison is in flight or after the failure limit is reached; it blocks the
	 * resume check in onDraw.
	 */
	public boolean comparing = false;

	public interface OnProgressCompleteListener {
		void onProgressComplete();
	}
	
	/**
	 * Resets the processing flags and frame buffers and builds the paint objects used by onDraw;
	 * the constructor calls it.
	 */
	public final void init(Context context) {
		SelranoUtil.loadUserSettings(context);
		stopping = 0;
		stopped = 0;
		yuvData = null;
		rgbData = null;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(defaultTextSize);
		// CLEAR mode makes the circle drawn in onDraw erase the background to transparent instead
		// of painting over it.
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
		rect = new RectF();
	}


	public FaceProgressView(Context context,Activity activity,int mode,int intervalMs) {
		super(context);
		this.activity = activity;
		this.mode = mode;
		this.intervalMs = intervalMs;
		init(context);
	}


	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		
		int canvasWidth = getWidth();
		int canvasHeight = getHeight();
		// draw background
		paint.setColor(backgroundColor);
		paint.setAntiAlias(true);
		paint.setXfermode(null);
		paint.setStyle(Style.FILL);
		canvas.drawRect(0, 0, canvasWidth, canvasHeight, paint);
		// clear a circle so the camera preview shows through
		paint.setColor(Color.TRANSPARENT);
		paint.setXfermode(xfermode);
		// Erases a hole of the given radius so the preview beneath is visible inside it.
		canvas.drawCircle(centerX, centerY, radius, paint);
		rect.left = centerX - radius - progressDistance;
		rect.right = centerX + radius + progressDistance;
		rect.top = centerY - radius - progressDistance;
		rect.bottom = centerY + radius + progressDistance;
		paint.setXfermode(null);
		paint.setColor(progressBaseColor);
		paint.setStyle(Style.STROKE);
		// Dashes 8 pixels long with 2-pixel gaps.
		PathEffect effects = new DashPathEffect(new float[] { 8, 2 }, 0);
		paint.setPathEffect(effects);
		paint.setStrokeWidth(progressStrokeWidth);
		canvas.drawCircle(centerX, centerY, radius + progressDistance, paint);
	
		paint.setStyle(Style.FILL);
		paint.setPathEffect(null);
		paint.setColor(progressColor);
		// Dot at the top of the ring, where the arc starts.
		canvas.drawCircle(centerX, centerY - radius - progressDistance, dotRadius, paint);
		// draw text1
		paint.setTextSize(text1Size);
		paint.setStyle(Style.FILL);
		paint.setColor(text1Color);
		// Example: centerY 760, radius 300, progressDistance 18 and text1Distance 150 put text1's
		// baseline at y 1228 and text2's at 1298.
		canvas.drawText(text1, text1X, centerY + radius + progressDistance + text1Distance, paint);
		// draw text2
		paint.setTextSize(text2Size);
		paint.setColor(text2Color);
		canvas.drawText(text2, text2X, centerY + radius + progressDistance + text1Distance + text2Distance, paint);
	
		paint.setTextSize(defaultTextSize);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(progressStrokeWidth + 1);
		paint.setColor(progressColor);
		// Starts at -90 degrees, which is the top of the ring, and sweeps clockwise by
		// progressAngle.
		canvas.drawArc(rect, -90, progressAngle, false, paint);
		
		// A full sweep set by the timer's onFinish is drawn once, then reset so the next
		// startProgress can run.
		if(progressAngle == 360){
			progressAngle = 0;
		}
		
		// Without a LockScreen the view only draws, and frames are never processed.
		if(this.lockScreen == null)return;
		// 实现数据录入或者解锁接口

		Logger.log(Log.DEBUG, "Process........ls==" + this.lockScreen);
		Logger.log(Log.DEBUG, "Process........mStopping==" + stopping);
		// Paused branch: in modes 0 and 2 processing resumes when failures are below the limit, no
		// comparison is running and intervalMs has elapsed. Example: with intervalMs 1000 and the
		// last comparison at 10000 ms, a draw at 11200 ms clears the pause, and the following draw
		// processes a frame. Mode 1 is resumed only from outside, by showNextTip's delayed check
		// or setmStopping.
		if(stopping == 1){
			stopped = 1;
			if(mode != 1 && unlockFailedTimes < ((FaceActivity)activity).getCompareTimes() && !comparing && System.currentTimeMillis() - lastCompareTime > intervalMs){
				Logger.log(Log.DEBUG, "Process........System.currentTimeMillis()-theLastCompareTime==" + (System.currentTimeMillis()-lastCompareTime));
				lastCompareTime = System.currentTimeMillis();
				stopping = 0;
				stopped = 0;
			}
			super.onDraw(canvas);
			return;
		}
		
		if (yuvData == null) {
			super.onDraw(canvas);
			return;
		}
		if (mode == 1) {
			// A successful enrollment starts the progress arc, clears the hint and restores
			// text1's normal color.
			if (lockScreen != null && lockScreen.enrollFace(rgbData, yuvData, imageWidth, imageHeight)) {
				startProgress();
				setText2("");
				setText1Color(getResources().getColor(R.color.text1_color));
			}
		} else if (mode == 0) {
			// stopping is set to 1 here, which pauses later draws until the resume
			// condition above holds.
			comparing = true;
			stopping = 1;
			// The task reads the same arrays that the frame callback keeps overwriting, and its
			// results arrive in onPostExecute on the UI thread.
			new UnlockTask(yuvData, rgbData, imageWidth, imageHeight).execute();
		} else if (mode == 2) {
			stopping = 1;
			comparing = true;
			new RecognizeTask(yuvData,rgbData, imageWidth, imageHeight).execute();
		}
		//Enroll mode resets after each interval
		if(System.currentTimeMillis()-lastResetTime>intervalMs && stopping != 1 && mode == 1){
			stopProgress();
			showInFrameHint();
			lastResetTime = System.currentTimeMillis();
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Consumes every touch so it does not reach views underneath.
		return true;
	}


	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int canvasWidth = getWidth();
		int canvasHeight = getHeight();
		centerX = canvasWidth / 2;
		// Integer halves of the size: a 1080x1920 view gives a center at (540, 760), 200 pixels
		// above the middle.
		centerY = canvasHeight / 2 - 200;
		super.onLayout(changed, left, top, right, bottom);
	}

	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public boolean isProgressRunning() {
		return progressRunning;
	}
	
	public int getmImageHeight() {
		return imageHeight;
	}
	
	public int getmImageWidth() {
		return imageWidth;
	}
	
	public byte[] getmRGBData() {
		return rgbData;
	}
	
	public int getmStopped() {
		return stopped;
	}
	

	public int getmStopping() {
		return stopping;
	}
	

	public void setBackGroundColor(int backGroundColor) {
		this.backgroundColor = backGroundColor;
	}

	public void setFaceViewCenterX(float centerX) {
		this.centerX = centerX;
	}

	public void setFaceViewCenterY(float centerY) {
		this.centerY = centerY;
	}

	public void setFaceViewRadius(float radius) {
		this.radius = radius;
	}

	public void setLs(LockScreen ls) {
		this.lockScreen = ls;
	}

	public void setMaxProgress(long maxProgress) {
		this.maxProgress = maxProgress;
	}

	public void setOnProgressCompleteListener(OnProgressCompleteListener listener) {
		this.progressListener = listener;
	}

	public void setProgressBaseColor(int progressBaseColor) {
		this.progressBaseColor = progressBaseColor;
	}

	public void setProgressColor(int progressColor) {
		this.progressColor = progressColor;
	}

	public void setProgressDistance(float progressDistance) {
		this.progressDistance = progressDistance;
	}

	public void setProgressStrokeWidth(float progressStrokeWidth) {
		this.progressStrokeWidth = progressStrokeWidth;
	}

	public void setmImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void setmImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public void setmRGBData(byte[] rgbData) {
		this.rgbData = rgbData;
	}

	public void setmStopped(int stopped) {
		this.stopped = stopped;
	}

	public void setmStopping(int stopping) {
		this.stopping = stopping;
	}

	public void setStartr(float dotRadius) {
		this.dotRadius = dotRadius;
	}

	/**
	 * The x position uses the view's width at call time, so text set before layout keeps the
	 * position it got then. Example: width 1080 and text 300 pixels wide give x 390.
	 */
	public void setText1(String text1) {
		paint.setTextSize(text1Size);
		float textWidth = paint.measureText(text1);
		text1X = (this.getWidth() / 2) - (textWidth / 2);
		
		this.text1 = text1;
		invalidate();
	}

	public void setText1Color(int text1Color) {
		this.text1Color = text1Color;
	}

	public void setText1Distance(float distance) {
		this.text1Distance = distance;
	}

	/**
	 * Only affects later setText1 calls, which measure and center the text.
	 */
	public void setText1Size(int text1Size) {
		this.text1Size = text1Size;
	}

	public void setText2(String text2) {
		paint.setTextSize(text2Size);
		float textWidth = paint.measureText(text2);
		text2X = (this.getWidth() / 2) - (textWidth / 2);
		this.text2 = text2;
		invalidate();
	}	

	public void setText2Color(int text2Color) {
		this.text2Color = text2Color;
	}

	public void setText2Distance(float distance) {
		this.text2Distance = distance;
	}

	public void setText2Size(int text2Size) {
		this.text2Size = text2Size;
	}

	/**
	 * Pauses processing and shows the next instruction; past step 5 the text stays as it is. After
	 * 2 seconds processing resumes, but only if the activity's tips view is gone.
	 */
	public void showNextTip() {
		stopping = 1;
		
		tipStep++;
		if (tipStep == 1) {
			setText1(getResources().getString(R.string.face_turn_left));
		}
		
		if (tipStep == 2) {
			setText1(getResources().getString(R.string.face_turn_right));
		}
		
		if (tipStep == 3) {
			setText1(this.getResources().getString(R.string.face_look_up));
		}
		
		if (tipStep == 4) {
			setText1(this.getResources().getString(R.string.face_bow_little));
		}
		
		if (tipStep == 5) {
			((FaceActivity)activity).updateTipsView(true, 2);
		}
		
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (((FaceActivity)FaceProgressView.this.activity).getTipsView().getVisibility() == View.GONE) {
					FaceProgressView.this.stopped = 0;
					FaceProgressView.this.stopping = 0;
				}
			}
		}, 2000);
	}
	
	/**
	 * The timer is created once and reused, so later setMaxProgress calls do not change its
	 * duration. Ticks every 20 ms update the angle. Example: maxProgress 2000 with 1500 ms left
	 * gives 45 degrees. Ticks do not invalidate, so the arc moves on screen only when frames
	 * trigger redraws.
	 */
	public void startProgress() {
		
		if (progressAngle == 0) {
			progressAngle += 1;
			if (timer == null) {
				timer = new CountDownTimer(maxProgress , 20) {
					public void onFinish() {
						if (progressListener != null) {
							progressListener.onProgressComplete();
						}
						progressAngle = 360;
						progressRunning = false;
					}
					public void onTick(long millisUntilFinished) {
						Logger.log(Log.DEBUG, "processImageAndDrawResults.countDownTimer.onTick.maxProgress==" + maxProgress);
						Logger.log(Log.DEBUG, "processImageAndDrawResults.countDownTimer.onTick.millisUntilFinished==" + millisUntilFinished);
						progressAngle = (maxProgress - millisUntilFinished) / (float) maxProgress * 360;
						Logger.log(Log.DEBUG, "processImageAndDrawResults.countDownTimer.onTick.angle==" + progressAngle);
					}
				};
			}
			timer.start();
			progressRunning = true;
		}
	}
	
	/**
	 * Cancels the sweep and returns the arc to 0 so startProgress can begin again.
	 */
	public void stopProgress() {
		if(timer != null)
			timer.cancel();
		progressRunning = false;
		progressAngle = 0;
		invalidate();
	}
	/**
	 * Unlock comparison for mode 0: result 1 finishes the activity with code 11; -1, returned when
	 * there is no LockScreen, is ignored; any other code counts as a failure.
	 */
	public class UnlockTask extends AsyncTask<String, String, Integer> {
		
		public byte[] yuvData;
		public byte[] rgbData;
		public int width;
		public int height;
		
		public UnlockTask(byte[] yuvData,byte[] rgbData, int width, int height) {
			comparing = true;
			this.height = height;
			this.width = width;
			this.yuvData = yuvData;
			this.rgbData = rgbData;
		}
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Integer doInBackground(String... paras) {
			Logger.log(Log.DEBUG, "Process........start");
			if (lockScreen != null) {
				stopping = 1;
				return lockScreen.recognizeFace(rgbData,yuvData, width, height);
			}
			return -1;
		}

		@Override
		public void onPostExecute(Integer result) {
			super.onPostExecute(result);
			Logger.log(Log.DEBUG, "Process........result==" + result);
			if(result == 1){
				activity.setResult(11);
				activity.finish();
			}else {
				if(result != -1){
					handleFailure(result);
				}
			}
			
		}
		
		/**
		 * Counts the failure, re-enables comparisons and sends message 1 to the activity's handler
		 * with the count as arg1.
		 */
		public void handleFailure(int result){
			unlockFailedTimes++;
			comparing = false;
			Message msg = ((FaceActivity)activity).handler.obtainMessage();
			msg.what = 1;
			msg.arg1 = unlockFailedTimes;
			Logger.log(Log.DEBUG, "Process........mUnlockFailedTimes==" + unlockFailedTimes);
			((FaceActivity)activity).handler.sendMessage(msg);
			
			// Example: with getCompareTimes() returning 3, the third failure ends the session.
			// comparing stays true so onDraw never resumes, and the result is -11.
			if(unlockFailedTimes == ((FaceActivity)activity).getCompareTimes()){
				comparing = true;
				activity.setResult(-11);
				ConfigOptions mConfig = SelranoUtil.loadUserSettings(activity.getApplicationContext());
	    		final boolean isLogin = mConfig.isVisible()&&!TextUtils.isEmpty(mConfig.getTag());
	    		final boolean allowManual = SelranoUtil.getLoginConfig(((FaceActivity)activity).getContext()).isAllowManual();
				postDelayed(new Runnable() {
					@Override
					public void run() {
	    		// A logged-in user who may unlock manually just leaves this screen; otherwise
	    		// LockActivity is started in a new task with the stack above it cleared.
	    		if (isLogin && allowManual) {
	    			activity.finish();
				}else{
					Intent login = new Intent();
					login.putExtra("isFromFaceActivity", true);
					login.setClass(activity, LockActivity.class);
					login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(login);
					activity.finish();
				}
					}
				}, 2000);
			}else {
				// Code 0 shows the in-frame hint; other codes start the arc if idle and show the
				// recognizing text.
				if (result == 0) {
					showInFrameHint();
					showInFrameHint();
				} else {
					if(!isProgressRunning()){
						startProgress();
					}
					showResult(false);
					showResult(false);
				}
			}
		}
		
	}
	
	/**
	 * Recognition for mode 2: 1 is success, while 2 and 0 count toward the failure limit. Any
	 * other code leaves comparing true.
	 */
	public class RecognizeTask extends AsyncTask<String, String, Integer> {
		
		public byte[] yuvData;
		public byte[] rgbData;
		public int width;
		public int height;
		public RecognizeTask(byte[] yuvData,byte[] rgbData, int width, int height) {
			this.height = height;
			this.width = width;
			this.yuvData = yuvData;
			this.rgbData = rgbData;
		}
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Integer doInBackground(String... paras) {
			if (lockScreen != null) {
				stopping = 1;
				comparing = true;
				return lockScreen.recognizeFace(rgbData,yuvData, width, height);
			}
			return -1;
		}

		@Override
		public void onPostExecute(Integer result) {
			Logger.log(Log.DEBUG, "Process........result==" + result);
			super.onPostExecute(result);
			if(result ==  1){
				showResult(true);
				FaceActivity act = FaceActivity.getInstance();
				if (CameraSurfaceView.getInstance() != null && act != null) {
					String fileName = act.getUuid()+".jpeg";
					String url2 = act.getUrl2();
					Logger.log(Log.DEBUG, "user001===ProcessImageAndDrawResults.....001...url2=="+url2);
					boolean bFlag = true;
					// The image is skipped when url2 contains isfaceupload=none or
					// isfaceupload=onlyfail, ignoring case. The file is named after the activity's
					// uuid and is saved only while both static instances exist.
					if(!StringUtil.isBlank(url2) && (url2.toLowerCase().indexOf("isfaceupload=none")>-1 || url2.toLowerCase().indexOf("isfaceupload=onlyfail")>-1))bFlag = false;
					if(bFlag){
						Logger.log(Log.DEBUG, "user001===ProcessImageAndDrawResults===saveImageToFile====bFlag======"+bFlag);
						lockScreen.saveImage(rgbData, yuvData, width, height,fileName);
					}
					finishWithResult(11, fileName);
				}
			}else if(result == 2){
				showResult(false);
				handleResult(2);
				if(!isProgressRunning()){
					startProgress();
				}
			}else if(result == 0){
				showInFrameHint();
				handleResult(0);
			}
			Logger.log(Log.DEBUG, "Process........mUnlockFailedTimes==" + unlockFailedTimes);
		}
		
		/**
		 * On reaching the limit, saves the frame unless url2 contains isfaceupload=none or
		 * onlysuccess. It then finishes with -12 if the last failure was code 0, and -11
		 * otherwise.
		 */
		public void handleResult(int flag){
			unlockFailedTimes++;
			comparing = false;
			FaceActivity act = FaceActivity.getInstance();
			//Finish recognize mode
			if(unlockFailedTimes == ((FaceActivity)activity).getCompareTimes() && act != null){
				comparing = true;
				
				String fileName = act.getUuid()+".jpeg";
				String url2 = act.getUrl2();
				Logger.log(Log.DEBUG, "user001===ProcessImageAndDrawResults.....002...url2=="+url2);
				boolean bFlag = true;
				if(!StringUtil.isBlank(url2) && (url2.toLowerCase().indexOf("isfaceupload=none")>-1 || url2.toLowerCase().indexOf("isfaceupload=onlysuccess")>-1))bFlag = false;
				if(bFlag){
					Logger.log(Log.DEBUG, "user001===ProcessImageAndDrawResults===saveImageToFile====bFlag======"+bFlag);
					lockScreen.saveImage(rgbData, yuvData, width, height,fileName);
				}
				if(flag == 0){
					finishWithResult(-12, fileName);
				}else{
					finishWithResult(-11, fileName);
				}
			}
		}
		
	}
	
	/**
	 * Returns the image file name, url2, post data, uuid and threshold as intent extras; nothing
	 * happens when FaceActivity's static instance is null.
	 */
	public void finishWithResult(int result, String fileName){
		FaceActivity act = FaceActivity.getInstance();
		if (act != null) {
			Log.e("Child", String.valueOf(result));
			Intent intent =  new Intent();
			intent.putExtra("imagePath", fileName);
			intent.putExtra("url2", act.getUrl2());
			intent.putExtra("postData", act.getPostData());
			intent.putExtra("uuid", act.getUuid());
			intent.putExtra("threshold", act.getThreshold());
			activity.setResult(result, intent);
			activity.finish();
		}
	}

	/**
	 * Switches text1 to the alternate color and asks the user to place their face in the frame.
	 */
	public final void showInFrameHint() {
		setText1Color(getResources().getColor(R.color.text1_color_change));
		setText2(getResources().getString(R.string.face_in_frame));
	}
	
	/**
	 * Both branches use the same text1 color and differ only in the message shown in text2.
	 */
	public final void showResult(boolean result){
		if(result){
			setText1Color(getResources().getColor(R.color.text1_color_change));
			setText2(getResources().getString(R.string.face_recognition_succeeded));
		}else{
			setText1Color(getResources().getColor(R.color.text1_color_change));
			setText2(getResources().getString(R.string.face_recognizing));
		}
	}
}
