/*
 * A toggle switch view that draws an on or off background bitmap with a thumb bitmap on top,
 * placed from the last touch x position. Touch events update nowX and the sliding flag. Lifting or
 * cancelling settles the state by comparing x with half the background width, notifies the
 * listeners only when the settled state changed, and then invalidate makes onDraw repaint.
 * setCheck sets the state from code without notifying anyone.
 */
package com.raltarel.civetphone.view.widget.UserInfoSet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.log.AppLog;
import com.raltarel.civetphone.view.widget.UserInfoSet.OnSlipChangedListener;
import com.raltarel.civetphone.view.widget.UserInfoSet.OnSlipStateListener;

/**
* 1.这里采用一个很小的技巧：根据 图片宽/2，来确定 当前是 开 还是 关； 2.预留
* OnSlipStateListener / OnSlipChangedListener 接口，当 开关 切换的时候，通知对外接口。
*/
@SuppressLint({ "Instantiatable" })
public class SlipButton extends View implements OnTouchListener {
	private boolean settledChecked = false; // 判断是否当前打开
	// Either setter turns this on, and listeners are consulted only after that. Each listener is
	// still null-checked on its own.
	private boolean stateListenerExist;
	// A one-shot flag from setCheck: onDraw forces the on image and the right-hand thumb position
	// for one frame, then clears it.
	private boolean check;
	// Only the left edges are used, as the resting thumb positions: 0 for off, background width
	// minus thumb width for on.
	private Rect onRect, offRect;
	private Bitmap onBitmap = null;
	private Bitmap offBitmap = null;
	private Bitmap thumbBitmap = null;
	private boolean sliding = false;
	Matrix matrix = new Matrix();
	Paint paint = new Paint();
	private OnSlipStateListener stateListener;
	private OnSlipChangedListener onSlipChangedListener;
	private float nowX, downX;
	// Returns a new filtered bitmap at 90% in both directions, so a 100x40 source becomes 90x36.
	private static Bitmap scaleBitmap(Bitmap x) {  
		Matrix matrixBitmap = new Matrix();
		float scale = 0.9f;
		matrixBitmap.postScale(scale, scale); //长和宽放大缩小的比例
		Bitmap resizeBitmap = Bitmap.createBitmap(x, 0, 0,x.getWidth(),x.getHeight(),matrixBitmap,true);
		return resizeBitmap;
		}
	public SlipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SlipButton(Context context) {
		super(context);
		initView();
	}

	private void initView() {

		onBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slip_button_wifi_bg_on);
		onBitmap = scaleBitmap(onBitmap);
		offBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slip_button_wifi_bg_off);
		offBitmap = scaleBitmap(offBitmap);
		thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slip_button_thumb);
		thumbBitmap = scaleBitmap(thumbBitmap);
		offRect =new Rect(0, 0, thumbBitmap.getWidth(), thumbBitmap.getHeight());
		// With a 90-wide background and a 36-wide thumb, the on resting position is 90-36=54.
		onRect = new Rect(offBitmap.getWidth() - thumbBitmap.getWidth(), 0, offBitmap.getWidth(), thumbBitmap.getHeight());
		setOnTouchListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		float x;
		
			AppLog.log(3, "SlipButton===============NowX="+nowX);
			AppLog.log(3, "SlipButton===============OnSlip="+sliding);
			AppLog.log(3, "SlipButton===============isChecked="+check);
			AppLog.log(3, "SlipButton===============isChecked="+settledChecked);
			AppLog.log(3, "SlipButton======================================");
		// Integer division sets the switch point; a 90-wide background flips to the on image at
		// nowX 45.
		if (nowX < (onBitmap.getWidth() / 2)) {
			x = nowX - thumbBitmap.getWidth();
			canvas.drawBitmap(offBitmap, matrix, paint);// 画出关闭图片
		} else {
			x = onBitmap.getWidth() - thumbBitmap.getWidth();
			canvas.drawBitmap(onBitmap, matrix, paint);// 画出打开图片
		}
		// While dragging, the thumb is centred on the finger: nowX 60 with a 36-wide thumb gives x
		// 42.
		if (sliding) {// 如果正在产生移动动作
			if (nowX >= onBitmap.getWidth()) {
				x = onBitmap.getWidth() - thumbBitmap.getWidth() / 2;
			} else if (nowX < 0) {
				x = 0;
			} else {
				x = nowX - thumbBitmap.getWidth() / 2;
			}
		} else {
			if (settledChecked) {
				x = onRect.left;
				canvas.drawBitmap(onBitmap, matrix, paint);
			} else {
				x = offRect.left;
			}
		}

		// Because the flag is cleared here, later frames fall back to settledChecked and nowX.
		if (check) { // 判断按钮的 当前 状态 然后再绘制一次
			canvas.drawBitmap(onBitmap, matrix, paint);// 调用 当时 传入的 当前状态
			x = onRect.left;
			check = !check; // 取反
		}

		// The final clamp keeps the thumb inside [0, width minus thumb width]. A drag past the
		// right edge first gives 90-18=72, then is clamped to 54.
		if (x < 0) { // 限制滑块不超出背景范围
			x = 0;
		} else if (x > onBitmap.getWidth() - thumbBitmap.getWidth()) {
			x = onBitmap.getWidth() - thumbBitmap.getWidth();
		}
		canvas.drawBitmap(thumbBitmap, x, 0, paint);
	}
	
	
	public boolean onTouch(View v, MotionEvent event) {
		boolean on = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			nowX = event.getX();
			break;
		case MotionEvent.ACTION_DOWN:
			// A press outside the background returns false, so no slide starts and no repaint is
			// requested.
			if (event.getX() > onBitmap.getWidth() || event.getY() > onBitmap.getHeight()) {
				return on;// 不偿试移动了，按钮效果都需要在图片上才对
			}
			sliding = true;
			downX = event.getX();
			nowX = downX;
			break;
		case MotionEvent.ACTION_UP:
			sliding = false;
			// Keeps the previous state, so listeners fire only on a real change.
			on = settledChecked;
			// UP decides from the lift position of the event, while CANCEL below decides from the
			// last recorded nowX.
			if (event.getX() >= (onBitmap.getWidth() / 2)) {
				nowX = onBitmap.getWidth() - thumbBitmap.getWidth() / 2;// 滑动到打开状态
				settledChecked = true;
			} else {
				// Any negative result is harmless, because once sliding is false onDraw draws the
				// thumb at offRect.left.
				nowX = nowX - thumbBitmap.getWidth() / 2;// 滑动到关闭状态
				settledChecked = false;
			}
			if (this.stateListenerExist && on != settledChecked) { // 如果设置了监听器
				if(stateListener != null){
					stateListener.onSlipStateChanged(settledChecked);
				}
				if(onSlipChangedListener !=null){
					onSlipChangedListener.onSlipChanged(this,settledChecked);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			sliding = false;
			on = settledChecked;
			if (nowX >= (onBitmap.getWidth() / 2)) {
				nowX = onBitmap.getWidth() - thumbBitmap.getWidth() / 2;// 滑动到打开状态
				settledChecked = true;
			} else {
				nowX = nowX - thumbBitmap.getWidth() / 2;// 滑动到关闭状态
				settledChecked = false;
			}
			if (this.stateListenerExist && on != settledChecked) { // 如果设置了监听器
				if(stateListener != null){
					stateListener.onSlipStateChanged(settledChecked);
				}
				if(onSlipChangedListener !=null){
					onSlipChangedListener.onSlipChanged(this,settledChecked);
				}
			}
			break;
		default:
			break;
		}
		invalidate();// 刷新 当前的 View 如果在UI线程，用这个方法
		// Returns true so that the move and up events after a press inside the background keep
		// arriving here.
		return true;
	}

	public final void setStateListener(OnSlipStateListener listener) {
		stateListenerExist = true;
		 stateListener = listener;
	}
	
	public void setOnSlipChangedListener(OnSlipChangedListener slipChangedListener){
		stateListenerExist =true;
		onSlipChangedListener =slipChangedListener;
	}

	// Sets both flags and parks nowX at the matching end. Unlike a drag, this call never fires the
	// listeners.
	public void setCheck(boolean checked) {
		check = checked;
		settledChecked = checked;
		if(checked){
			nowX = onBitmap.getWidth() - thumbBitmap.getWidth() / 2;// 滑动到打开状态
		}else{
			nowX = 0;
		}
		invalidate(); // 若在UI线程用，这个，刷新当前的View
	}

	// Reports only the settled state, not the position during a drag in progress.
	public boolean getCheck() {
		return settledChecked;
	}
}
