/*
 * Button that paints an upload progress bar behind its text. setProgress stores a percentage and
 * sets the label to "N%", and onDraw fills a rectangle from the left edge in proportion to that
 * percentage.
 */
package com.raltarel.view.widget.FriendView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import com.raltarel.civetphone.R;

@SuppressLint("Instantiatable")
public class ProgressButton extends Button {

	/**进度条paint*/
	public Paint progressPaint = null;
	
	/**百分比*/
	public int progress = 0;
	
	public Paint borderPaint = null;
	
	/**
	 * True while progress is below 100; only setProgress changes it.
	 */
	public boolean inProgress = false;
	
	/**
	 * Created on the first draw and reused; its right edge is recomputed on every draw that paints
	 * the bar.
	 */
	public Rect progressRect = null;
	
	public Rect clipRect = new Rect();
	
	public ProgressButton(Context context) {
		this(context, null);
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context,attrs);
		new Handler(){
			@Override
			public void handleMessage(Message msg) {
				setText(progress+"%");
			}
		};
		progressPaint = new Paint();
		progressPaint.setColor(context.getResources().getColor(R.color.sub_red));
		progressPaint.setAntiAlias(true);
		borderPaint=new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(Color.BLACK);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(1f);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		//取得画布的裁剪区域
		canvas.getClipBounds(clipRect);
		//没有在上传则只在画布的初始位置创建一个1个像素宽的矩形
		if(!inProgress && progressRect == null){
			progressRect = new Rect(clipRect.left,clipRect.top,1,clipRect.bottom);
			//在上传中则在画布的初始位置画一个与上传进度对应的矩形
		}else{
			if(progressRect == null){
				progressRect = new Rect(clipRect.left,clipRect.top,1,clipRect.bottom);
			}
			// Width scales with clipRect.right, e.g. progress 40 with right 200 gives (40 / 100) *
			// 200 = 80.
			progressRect.right = (int)((progress/100f)*clipRect.right);
			canvas.drawRect(progressRect, progressPaint);
		}
		// The superclass draws last, so the text sits on top of the bar.
		super.onDraw(canvas);
	}

	/**
	 * 设置上传进度
	 * @param progress
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		// Any value of 100 or more ends the in-progress state; the label is updated either way.
		if(progress<100){
			inProgress=true;
		}else{
			inProgress=false;
		}
		setText(progress+"%");
	}
	
	/**
	 * 设置进度条颜色
	 * @param selectItemBackground
	 */
	public void setmPaint(int selectItemBackground) {
		progressPaint.setColor(selectItemBackground);
	}
	public void setMyText(String text){
		this.setText(text);
	}
	public void setMyText(int id){
		this.setText(id);
	}


}
