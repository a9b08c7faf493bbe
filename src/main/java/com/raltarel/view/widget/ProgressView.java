/*
 * A percentage label: every constructor inflates progress_view into this layout and shows the
 * current progress, starting at "0%". setProgress stores the new value and rewrites the label
 * text.
 */
package com.raltarel.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;

public class ProgressView extends LinearLayout{
    
    public Context context;
    public TextView percentText;
    public int progress = 0;
    /**
     * Delegates to the two-argument constructor, which runs initView.
     */
    public ProgressView(Context context) {
        this(context, null);
    }

    @SuppressLint("NewApi")
    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }
    
    /**
     * This must run before setProgress, since percentText is only assigned here.
     */
    public final void initView() {
        LayoutInflater.from(context).inflate(R.layout.progress_view, this);
        
        percentText = (TextView) findViewById(R.id.percent_text);
        percentText.setText(progress+"%");
    }

    public void setProgress(int progress) {
        this.progress = progress;
        percentText.setText(progress+"%");
    }
}
