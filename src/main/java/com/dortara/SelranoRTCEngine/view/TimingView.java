/*
 * Shows a call's elapsed time as four single-digit text views inflated from the call_timing
 * layout. Every constructor inflates it and looks up the digit views, so setTime splits a seconds
 * count across them and setTextColor recolors all four.
 */
package com.dortara.SelranoRTCEngine.view;

import android.content.Context;
import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;

public class TimingView extends LinearLayout {

    private TextView showMinutes;
    private TextView showMinutesTen;
    private TextView showSeconds;
    private TextView showSecondsTen;

    public TimingView(Context context) {
        super(context);
        initView(context);
    }

    public TimingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TimingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Attaches the layout to this view itself, so the lookups that follow search inside it.
        LayoutInflater.from(context).inflate(R.layout.call_timing, this, true);
        showMinutesTen = findViewById(R.id.time_minutes_ten);
        showMinutes = findViewById(R.id.time_minutes);
        showSecondsTen = findViewById(R.id.time_seconds_ten);
        showSeconds = findViewById(R.id.time_seconds);
    }

    // Shows the elapsed seconds as "mm:ss", one digit per view.
    public void setTime(int seconds) {
        // For example, 754 seconds is 12 minutes and shows as 1, "2:", 3, 4; beyond 99 minutes
        // only the last two minute digits remain.
        showMinutesTen.setText((seconds / 60 / 10 % 10) + "");
        showMinutes.setText((seconds / 60 % 10) + ":");
        showSecondsTen.setText((seconds % 60 / 10) + "");
        showSeconds.setText((seconds % 60 % 10) + "");
    }

    /**
     * Expects a color resource id, not a color value, and resolves it for each digit.
     */
    public void setTextColor(@ColorRes int color) {
        showMinutesTen.setTextColor(getResources().getColor(color));
        showMinutes.setTextColor(getResources().getColor(color));
        showSecondsTen.setTextColor(getResources().getColor(color));
        showSeconds.setTextColor(getResources().getColor(color));
    }
}
