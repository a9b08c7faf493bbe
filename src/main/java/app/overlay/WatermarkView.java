package app.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Draws the title (and subtitle) repeatedly across the whole view as a watermark.
 */
public class WatermarkView extends View {
    public String title = "";
    public String subTitle = "";
    public float textSize = 18.0F;
    public int viewWidth = 0;
    public int viewHeight = 0;
    public int textColor = -65536;
    public int textAlpha = 50;
    public Rect textBounds = new Rect();
    public Paint paint = new Paint();
    public Context context;

    public WatermarkView(Context context) {
        super(context);
        this.context = context;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The screen size is used until the first onSizeChanged, so onDraw has dimensions even
        // before layout. After that, the view's own size replaces it.
        viewWidth = displayMetrics.widthPixels;
        viewHeight = displayMetrics.heightPixels;
    }

    public static float dpToPx(float dp, Context context) {
        return dp * getDensity(context);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** Gap left between and around {@code count} items of {@code itemSize} in {@code total}. */
    public int computeSpacing(int count, int total, int itemSize) {
        // Example: count 3, total 1080, itemSize 200 gives (1080 - 600) / 4 = 120. The result goes
        // negative when the items are wider than the total.
        return (total - itemSize * count) / (count + 1);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.paint.setTextSize(textSize);
        this.paint.setColor(this.textColor);
        this.paint.setAlpha(textAlpha);
        dpToPx(0.0F, context);
        int offsetY = (int) dpToPx(0.0F, context);
        String text = this.title;
        if (!"".equals(subTitle)) {
            text = text + "(" + subTitle + ")";
        }
        this.paint.getTextBounds(text, 0, text.length(), textBounds);
        float textHeight = textBounds.height();
        float textWidth = textBounds.width();
        int rows;
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, which gets 6 rows; portrait gets
        // 12.
        if (getResources().getConfiguration().orientation == 2) {
            rows = 6;
        } else {
            rows = 12;
        }
        int width = this.viewWidth;
        int columns;
        // Each column must fit its text with a 10 px margin. Example: width 1080 and text 300
        // gives 300 < 350, so 3 columns.
        if (textWidth < width / 3 - 10) {
            columns = 3;
        } else if (textWidth < width / 2 - 10) {
            columns = 2;
        } else {
            columns = 1;
        }
        // In landscape, 4 columns are always used, whatever the text width.
        if (getResources().getConfiguration().orientation == 2) {
            columns = 4;
        }
        int columnSpacing = computeSpacing(columns, this.viewWidth, (int) textWidth);
        int rowSpacing = computeSpacing(rows, viewHeight, (int) textHeight);
        for (int column = 0; column < columns; column++) {
            // The loop runs from 0 through rows inclusive, so rows + 1 lines are drawn. drawText
            // takes y as the baseline, so row 0 has its baseline at the top edge.
            for (int row = 0; row <= rows; row++) {
                float spacing = columnSpacing;
                // Example: spacing 120 and textWidth 200 give x = 120, 440 and 760 for columns 0,
                // 1 and 2.
                canvas.drawText(text, column * (textWidth + spacing) + spacing, row * (rowSpacing + textHeight) + offsetY, this.paint);
            }
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        this.viewWidth = width;
        this.viewHeight = height;
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
