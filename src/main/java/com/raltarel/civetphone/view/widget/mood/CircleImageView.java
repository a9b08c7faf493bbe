/*
 * An ImageView that draws its bitmap clipped to a circle, with an optional ring border and an
 * optional translucent segment with centered text near the bottom. Each image setter turns its
 * input into a bitmap and calls updateShader. updateShader builds a BitmapShader that fills the
 * area inside the border the way CENTER_CROP does, works out the radii from the current view size
 * and sets up the paints; onDraw only draws with them. Changes to the size, border width or border
 * color also rebuild the shader. The scale type is fixed and adjustViewBounds cannot be turned on.
 */
package com.raltarel.civetphone.view.widget.mood;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

    private static final ImageView.ScaleType FIXED_SCALE_TYPE =ImageView.ScaleType.CENTER_CROP;

    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    private final RectF borderRect = new RectF();
    private final RectF viewBounds = new RectF();
    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;

    private float imageRadius;
    private float borderRadius;
    private final Matrix shaderMatrix = new Matrix();

    private final Paint imagePaint = new Paint();
    
    private final Paint borderPaint = new Paint();
    private int borderColor = Color.WHITE;
    /**
     * In pixels. It sets the stroke width and also the inset of the image area on each side.
     */
    private int borderWidth = 3;    //边框宽度默认为3px
    private final Paint flagArcPaint = new Paint();//文摘框的画笔
    private final TextPaint flagTextPaint = new TextPaint();//文摘文字的画笔
    /** 是否显示文摘填充效果 */
    private boolean showFlag  =false;
    private String flagText;
    
    private Rect textBounds = new Rect();
    
    Shader sweepShader = null;
    

    public CircleImageView(final Context context) {
        super(context);
        initView();
    }

    public CircleImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public CircleImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Neither field has an initializer. A value written while the super constructor runs, for
     * example by an image setter called from there, is therefore kept rather than reset.
     */
    private boolean ready;
    private boolean pendingUpdate;

    private void initView() {
        // Calls the superclass directly, because the override below accepts the type but never
        // passes it on.
        super.setScaleType(FIXED_SCALE_TYPE);
        ready = true;

        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    @Override
    public ImageView.ScaleType getScaleType() {
        return FIXED_SCALE_TYPE;
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        // Any other type throws. Passing CENTER_CROP does nothing, since the superclass already
        // holds it.
        if (scaleType != FIXED_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        
        // The shader's matrix already maps the bitmap into the inset square, so filling this
        // circle shows only the cropped center of the image.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, imagePaint);
        
        if (borderWidth != 0)
        {
            canvas.save();
            //将画布旋转指定的角度
            canvas.rotate(20, getWidth() / 2, getHeight() / 2);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
            canvas.restore();
        }
        if (showFlag && flagText != null)
        {
            // Uses the full view rectangle from 40 to 140 degrees clockwise from the right. With
            // the paint's default fill style and useCenter false, this fills the segment between
            // the bottom arc and its chord.
            canvas.drawArc(viewBounds, 40, 100, false, flagArcPaint);
            // The text is measured each time it is drawn, so a new flagText needs nothing more
            // than invalidate.
            flagTextPaint.getTextBounds(flagText, 0, flagText.length(), textBounds);
            // The y value comes from the view height alone, so the text keeps the same relative
            // height at any size. It is then lowered by a third of the measured text height.
            canvas.drawText(flagText, getWidth()/2, (float)(
                    (3+Math.cos(0.8726646304130554)) * getHeight() / 4 + textBounds.height()/3) , flagTextPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The radii, the border rectangle and the shader matrix all depend on the view size.
        updateShader();
    }

    public int getBorderColor(){
        return borderColor;
    }

    public void setBorderColor(int borderColor){
        // An unchanged color returns early and does not rebuild the shader.
        if (borderColor ==this.borderColor){
            return;
        }
        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        updateShader();
    }

    /**
     * Return the border width in pixels.
     */
    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * Set the border width in pixels.
     */
    public void setBorderWidth(int borderWidth) {
        // An unchanged width returns early; any other width changes both the ring stroke and the
        // image inset.
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = toBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    /**
     * A BitmapDrawable gives back its own bitmap. Any other drawable is drawn into a new bitmap.
     * If that bitmap cannot be allocated, null is returned; updateShader then returns early and
     * the previous shader stays on imagePaint.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        if(drawable == null) {
            return null;
        } else if(drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        }

        try {
            Bitmap result;
            // A ColorDrawable, or a drawable with no intrinsic size, is drawn into a 2 by 2
            // bitmap, which the shader then stretches.
            if(drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                result = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
            } else {
                result = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(result);
            // This changes the drawable's own bounds to match the new bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return result;
        } catch (OutOfMemoryError error) {
            return null;
        }
    }

    private void updateShader() {
        // While the super constructor runs, the final paints and rectangles are not yet assigned.
        // The update is recorded and replayed at the end of initView.
        if (!ready) {
            pendingUpdate = true;
            return;
        }

        if (bitmap == null) {
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        
        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();
        viewBounds.set(0, 0, getWidth(), getHeight());
        
        // A stroke is centered on its path, so taking half the border width off each side keeps
        // the ring inside the view. For example, a 100 by 80 view with border 3 gives min(38.5,
        // 48.5) = 38.5.
        borderRadius = Math.min((viewBounds.height()  - borderWidth) / 2.0f ,
                (viewBounds.width()  - borderWidth) / 2.0f);
        
        // With the same 100 by 80 view and border 3, this gives (3, 3, 97, 77), 94 by 74, so
        // imageRadius becomes 37.
        borderRect.set(borderWidth, 
                borderWidth, 
                viewBounds.width()  - borderWidth, 
                viewBounds.height()  - borderWidth);

        imageRadius = Math.min(borderRect.height() / 2, borderRect.width() / 2);
        
        /*
         * 对文摘标签框进行设置
         */
        flagArcPaint.setColor(0x66000000);
        flagArcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        flagTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        flagTextPaint.setTextAlign(Paint.Align.CENTER);
        flagTextPaint.setColor(Color.WHITE);
        flagTextPaint.setTextSize(18 * getResources().getDisplayMetrics().density);
        
        // Both stops use borderColor, so the ring is drawn in that one color.
        sweepShader = new SweepGradient(getWidth() / 2, getHeight() / 2,
                new int[] { borderColor, borderColor }, null);
        borderPaint.setShader(sweepShader);
        // Resets the matrix so that scale and translation do not pile up across rebuilds.
        shaderMatrix.set(null);

        float dx = 0;
        float dy = 0;

        // Compares aspect ratios by cross-multiplying, with no division. A 200 by 100 bitmap in a
        // 94 by 74 rect gives 14800 > 9400. The scale is then 0.74, the scaled width 148, and dx =
        // (94 - 148) / 2 = -27, so the left and right sides are cropped.
        if (bitmapWidth * borderRect.height() > borderRect.width() * bitmapHeight) {
            //缩放的比例
            float scale = borderRect.height() / (float) bitmapHeight;
            dx = (borderRect.width() - bitmapWidth * scale) * 0.5f;
            shaderMatrix.setScale(scale, scale);
            // Adds 0.5 and casts, which truncates toward zero: dx = -27 gives (int)(-26.5) = -26,
            // plus the border 3 = -23. The border is added so the image starts inside the ring.
            shaderMatrix.postTranslate((int)(dx +0.5f)+ borderWidth , (int)(dy + 0.5f) + borderWidth);
            shader.setLocalMatrix(shaderMatrix);//设置矩阵
           
        } 
    
        else {
                // The bitmap is relatively taller, so it is scaled to the rect's width and
                // centered vertically; the top and bottom are cropped.
                final float  scale = borderRect.width() / (float) bitmapWidth;
                dx = 0;
                dy = (borderRect.height() - bitmapHeight * scale) * 0.5f;
            shaderMatrix.setScale(scale, scale);
            shaderMatrix.postTranslate( (int)(dx + 0.5f) + borderWidth ,
                    (int)(dy + 0.5f) + borderWidth);
            shader.setLocalMatrix(shaderMatrix);

        }
        invalidate();//请求重绘,执行onDraw
    }

    public void setShowFlag(boolean showFlag) {
        // The segment is drawn only when flagText is also non-null.
        this.showFlag = showFlag;
        invalidate();
    }
    
    public void setFlagText(String flagText) {
        this.flagText = flagText;
        invalidate();
    }
}
