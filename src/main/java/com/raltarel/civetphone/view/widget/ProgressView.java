/*
 * Compound view that inflates a layout holding a percent label into itself and shows an integer
 * progress value as text, starting at 0%.
 */
package com.raltarel.civetphone.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;

public class ProgressView extends LinearLayout {
    private TextView temText;
    private int progress = 0;

    @SuppressLint("NewApi") public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context must be stored before initView, which inflates with it.
        this.context = context;
        initView();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private Context context;
    public ProgressView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView(){
        LayoutInflater.from(context).inflate(R.layout.progress_view, this);
        temText = (TextView) findViewById(R.id.percent_text);
        // Shows the initial progress, so a new view reads "0%".
        temText.setText(progress+"%");
    }

    public void setProgress(int tem){
        // The value is not clamped; 150 displays as "150%".
        progress = tem;
        temText.setText(tem+"%");
    }
}
