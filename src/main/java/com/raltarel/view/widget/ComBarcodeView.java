/*
 * Wraps a barcode scanner layout with a torch switch and pinch or double-tap zoom. initView
 * inflates the layout named by an XML attribute, requires the barcode surface and the viewfinder,
 * and links them; scanning, torch and zoom calls then forward to that surface and its camera
 * instance. ResultForwarder passes decode results to the caller's callback after feeding candidate
 * points to the viewfinder. onTouchEvent tracks the two-finger distance across moves and keeps the
 * last ratio as the base for the next pinch.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.google.zxing.ResultPoint;

import java.util.List;

import logging.Logger;
import com.journeyapps.barcodescanner.BarcodeResult;
import scanner.ResultCallback;
import trace.ClickTracer;

/**
 * 二维码扫描视图，支持闪光灯开关和双指缩放
 */
public class ComBarcodeView extends FrameLayout {

	public BarView barView;
	public ScanViewFind viewFinder;
	public TextView statusView;
	public boolean torchOn;

	public ImageView lightIcon;

	/** 闪光灯说明的文字 */
	public TextView lightLabel;
	/**
	 * 实现二维码扫描时的缩放的功能
	 */
	public long[] touchTimes = new long[2];
	/**
	 * 0 means no baseline; the first two-finger move of a pinch records it.
	 */
	public double fingerSpace = 0;
	/**
	 * Zoom carried over from the last pinch, capped at 4 on lift.
	 */
	public double baseZoom = 1;
	/**
	 * Stays 0 until a zoom is computed, so a lift before any zoom leaves baseZoom alone.
	 */
	public double zoomRatio = 0;

	public ComBarcodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs);
	}

	public ComBarcodeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(attrs);
	}

	public final void initView(AttributeSet attrs) {

		TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs,
				R.styleable.zxing_view);

		// Index 0 of the styled attributes may name another layout, which must still contain both
		// required ids below.
		int layout = styledAttributes.getResourceId(
				0,
				R.layout.barcode_scanner_new);

		styledAttributes.recycle();

		// Inflation attaches the layout as children of this frame, so the findViewById calls below
		// search it.
		inflate(getContext(), layout, this);

		barView = (BarView) findViewById(R.id.zxing_barcode_surface);
		if (barView == null) {
			throw new IllegalArgumentException(
					"There is no a com.journeyapps.barcodescanner.BarcodeView on provided layout "
							+ "with the id \"zxing_barcode_surface\".");
		}

		barView.initializeAttributes(attrs);

		viewFinder = (ScanViewFind) findViewById(R.id.zxing_viewfinder_view);
		if (viewFinder == null) {
			throw new IllegalArgumentException(
					"There is no a com.journeyapps.barcodescanner.ScanViewFind on provided layout "
							+ "with the id \"zxing_viewfinder_view\".");
		}
		// The viewfinder is tied to the surface it overlays.
		viewFinder.setCameraView(barView);

		statusView = (TextView) findViewById(R.id.zxing_status_view);

		lightIcon = (ImageView) findViewById(R.id.light);

		lightLabel = (TextView) findViewById(R.id.tv_light);
		lightLabel.setText(getResources().getText(R.string.light_on));

		lightIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				ClickTracer.beginClick(v);
				try {
					// The label is switched to the opposite action before the torch changes, so it
					// names what the next tap will do.
					if (!torchOn) {
						lightLabel.setText(getResources().getText(R.string.light_off));
						torchOn();
					} else {
						lightLabel.setText(getResources().getText(R.string.light_on));
						torchOff();
					}
				} finally {
					ClickTracer.endClick();
				}
			}
		});

	}

	public void pauseScanning() {
		barView.pause();
	}

	/**
	 * Looks the surface up by id on each call instead of returning the stored field.
	 */
	public BarView getBarView() {
		return (BarView) findViewById(R.id.zxing_barcode_surface);
	}

	public TextView getStatusView() {
		return statusView;
	}

	public ScanViewFind getViewFinder() {
		return viewFinder;
	}

	public void resumeScanning() {
		barView.resume();
	}

	public void torchOff() {
		barView.setTorch(false);
		torchOn = false;

		// Only turning off resets the icon; torchOn leaves the icon unchanged.
		lightIcon.setImageResource(R.drawable.ic_bulb);

		if (torchListener != null) {
			torchListener.onTorchOff();
		}
	}

	public void torchOn() {
		barView.setTorch(true);
		torchOn = true;

		if (torchListener != null) {
			torchListener.onTorchOn();
		}
	}

	public int setZoom(double ratio) {

		// -1 tells callers no camera is open; otherwise the camera's own result is returned after
		// prepareZoom.
		if (barView.getCameraInstance() == null) {
			return -1;
		}

		barView.getCameraInstance().prepareZoom();
		return barView.getCameraInstance().setZoom(ratio);
	}

	public void decodeSingle(ResultCallback callback) {
		barView.decodeSingle(new ResultForwarder(callback));
	}

	public void decodeContinuous(ResultCallback callback) {
		barView.decodeContinuous(new ResultForwarder(callback));
	}

	public class ResultForwarder implements ResultCallback {
		public ResultCallback callback;

		public ResultForwarder(ResultCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onResult(BarcodeResult rawResult) {
			callback.onResult(rawResult);
		}

		@Override
		public void onPossibleResultPoints(List<ResultPoint> resultPoints) {
			// Each candidate point is handed to the viewfinder before the caller sees the list.
			for (ResultPoint point : resultPoints) {
				viewFinder.addPossibleResultPoint(point);
			}
			callback.onPossibleResultPoints(resultPoints);
		}
	}

	public void setStatusText(String text) {
		if (statusView != null) {
			statusView.setText(text);
		}
	}

	/**
	 * Volume keys switch the torch directly; focus and camera keys are consumed so nothing else
	 * acts on them.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			torchOn();
			return true;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			torchOff();
			return true;

		case KeyEvent.KEYCODE_FOCUS:
		case KeyEvent.KEYCODE_CAMERA:
			// Consume focus and camera keys
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public interface TorchListener {
		void onTorchOn();

		void onTorchOff();
	}

	public TorchListener torchListener;

	public void setTorchListener(TorchListener listener) {
		this.torchListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		Logger.log(Log.DEBUG, "ComBarcodeView.onTouchEvent:getPointerCount"
				+ event.getPointerCount());

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// touchTimes keeps the two latest down times: shift left, append the newest, and treat
			// a gap under 500 ms as a double tap.
			System.arraycopy(touchTimes, 1, touchTimes, 0, touchTimes.length - 1);
			touchTimes[touchTimes.length - 1] = SystemClock.uptimeMillis();
			if (touchTimes[touchTimes.length - 1] - touchTimes[0] < 500) {

				// A result of 0 from setZoom(-1) sets zoomRatio to 1 and anything else, including
				// -1 with no camera, sets 2; that ratio becomes baseZoom on the next lift.
				if (setZoom(-1) == 0) {
					zoomRatio = 1.0;

				} else {
					zoomRatio = 2.0;
				}
			}
			Logger.log(Log.DEBUG, "ComBarcodeView.onTouchEvent:Action ACTION_DOWN");
			break;
		case MotionEvent.ACTION_MOVE:
			// Only the first two pointers are measured.
			if (2 <= event.getPointerCount()) {
				Logger.log(Log.DEBUG, "ComBarcodeView.onTouchEvent:Action move ");
				float offsetX = event.getX(0) - event.getX(1);
				float offsetY = event.getY(0) - event.getY(1);
				double distance = Math.sqrt(offsetX * offsetX + offsetY * offsetY);
				Logger.log(Log.DEBUG, "ComBarcodeView.onTouchEvent:Action finger distance :"
						+ distance);

				// The first move records the starting distance; later ones scale by baseZoom, so
				// going from 200 to 300 px with a base of 1.5 gives 300/200*1.5 = 2.25.
				if (fingerSpace == 0) {
					fingerSpace = distance;
				} else {

					Logger.log(Log.DEBUG, "ComBarcodeView.onTouchEvent:Action setZoom:scale"
							+ distance / fingerSpace);
					Logger.log(Log.DEBUG, "ComBarcodeView.onTouchEvent:Action setZoom:mFingerSpace"
							+ fingerSpace);

					zoomRatio = distance / fingerSpace * baseZoom;
					Logger.log(Log.DEBUG,
							"ComBarcodeView.onTouchEvent:Action setZoom:ratio" + zoomRatio);

					setZoom(zoomRatio);
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			// On lift a ratio that has been set becomes the next pinch's base, capped at 4. For
			// example, 5 becomes 4. Clearing fingerSpace makes the next pinch take a new baseline.
			if (zoomRatio > 0) {
				baseZoom = (zoomRatio > 4) ? 4 : zoomRatio;
			}
			fingerSpace = 0;
			Logger.log(Log.DEBUG, "ComBarcodeView.onTouchEvent:Action ACTION_UP");
			break;
		case MotionEvent.ACTION_POINTER_DOWN: // 多点触屏
			Logger.log(Log.DEBUG, "ComBarcodeView.onTouchEvent:ACTION_POINTER_DOWN"
					+ event.getPointerCount());

			break;
		case MotionEvent.ACTION_POINTER_UP: // 手指离开屏幕
			Logger.log(Log.DEBUG, "ComBarcodeView.onTouchEvent:Action ACTION_POINTER_UP");
			break;

		}
		// Every event is consumed, so this view keeps receiving the move and up events of each
		// gesture.
		return true;
	}

}
