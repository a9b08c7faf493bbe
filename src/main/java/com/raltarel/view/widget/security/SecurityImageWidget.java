package com.raltarel.view.widget.security;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.model.bean.IMMessage;

import app.util.ImageUtils;

/**
 * A private chat's picture shown over the chat for a limited time: the picture with the seconds
 * left counting down; a tap or the end of the time closes it again (ChatActivity.hidSecurityImage).
 */
public class SecurityImageWidget extends FrameLayout implements View.OnClickListener {

    private final Activity activity;
    private final IMMessage message;
    private final TextView countView;
    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft <= 0) {
                close();
            } else {
                countView.setText(String.valueOf(secondsLeft));
                postDelayed(this, 1000);
            }
        }
    };

    public SecurityImageWidget(Activity activity, String imagePath, int seconds, IMMessage message) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.secondsLeft = seconds;
        setBackgroundColor(Color.BLACK);
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ImageUtils.loadImage(activity, imagePath, image, R.drawable.pin_person_nophoto_74);
        countView = new TextView(activity);
        countView.setTextColor(Color.WHITE);
        countView.setTextSize(20);
        countView.setPadding(30, 30, 30, 30);
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setOnClickListener(this);
        if (seconds > 0) {
            countView.setText(String.valueOf(seconds));
            postDelayed(tick, 1000);
        }
    }

    public IMMessage getMessage() {
        return message;
    }

    @Override
    public void onClick(View v) {
        close();
    }

    private void close() {
        removeCallbacks(tick);
        if (activity instanceof ChatActivity) {
            ((ChatActivity) activity).hidSecurityImage();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
