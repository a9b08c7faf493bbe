/*
 * A Button that paints a filled bar behind its label in proportion to a 0 to 100 progress value.
 * setProgress stores the value, sets the in-progress flag and shows the percentage as text. onDraw
 * then sizes the bar from the canvas clip bounds before the button draws its own label over it.
 */
package com.raltarel.civetphone.view.widget.FriendView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;

import com.raltarel.civetphone.R;

@SuppressLint("Instantiatable")
public class ProgressButton extends Button
{
  private Paint progressPaint = null;
  int progress = 0;
  private Paint borderPaint = null;
  private boolean inProgress = false;
  private Rect progressRect = null;
  Rect clipBounds = new Rect();

  private Handler handler = new ProgressHandler(this);
  public ProgressButton(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    this.progressPaint = new Paint();
    this.progressPaint.setColor(context.getResources().getColor(R.color.sub_red));
    this.progressPaint.setAntiAlias(true);

    this.borderPaint = new Paint();
    this.borderPaint.setAntiAlias(true);
    this.borderPaint.setColor(-16777216);
    this.borderPaint.setStyle(Paint.Style.STROKE);
    this.borderPaint.setStrokeWidth(1.0F);
  }

  public ProgressButton(Context context)
  {
    super(context);

    this.progressPaint = new Paint();
    this.progressPaint.setColor(context.getResources().getColor(R.color.sub_red));
    this.progressPaint.setAntiAlias(true);
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    canvas.getClipBounds(this.clipBounds);
    // Once progressRect exists, which it does after the first draw, this branch runs every time,
    // so at progress 100 the bar spans the whole width.
    if ((this.inProgress) || (this.progressRect != null))
    {
      if (this.progressRect == null) {
        this.progressRect = new Rect(this.clipBounds.left, this.clipBounds.top, 1, this.clipBounds.bottom);
      }

      // The bar width is progress percent of the clip's right edge: progress 40 on a 300 px clip
      // gives right = 120.
      this.progressRect.right = (int)(this.progress / 100.0F * this.clipBounds.right);

      canvas.drawRect(this.progressRect, this.progressPaint);
    }
    else {
      this.progressRect = new Rect(this.clipBounds.left, this.clipBounds.top, 1, this.clipBounds.bottom);
    }
    // Called last so the label is drawn on top of the bar.
    super.onDraw(canvas);
  }

  public void setProgress(int progress)
  {
    this.progress = progress;

    if (progress < 100)
      this.inProgress = true;
    else {
      this.inProgress = false;
    }
    setText(progress + "%");
  }

  public void setMyText(String text) {
    setText(text);
  }

  public void setMyText(int resId) {
    setText(resId);
  }
}
