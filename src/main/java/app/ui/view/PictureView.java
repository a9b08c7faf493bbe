/*
 * Shows a local image for a set number of seconds with a visible countdown. The constructor
 * inflates the layout and runs initView, which starts the timer at once, so the countdown begins
 * when the view is built, not when it appears. When time runs out, the secure image screen is
 * closed; detaching the view cancels the timer.
 */
package app.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.ChatSecurityImageActivity;
import com.raltarel.civetphone.model.bean.IMMessage;

import java.io.File;

import logging.Logger;
import app.file.FileUtil;
import app.util.ImageUtils;

/**
 * Description:设置图片
 */

public class PictureView extends LinearLayout {
    public View view;
    public TextView countView;
    public int countdown; //时间
    public IMMessage message;
    public SubsamplingScaleImageView pictureView; //图片
    public String imagePath;
    private CountDownTimer timer;

    public PictureView(Context context, String imagePath, int countdown, IMMessage msg) {
        super(context);
        this.imagePath = imagePath;
        this.countdown = countdown;
        this.message = msg;
        view = LayoutInflater.from(context).inflate(R.layout.alert_picture_view, this);
        initView();
    }

    public final void initView() {
        pictureView = (SubsamplingScaleImageView) view.findViewById(R.id.picture);
        countView = (TextView) view.findViewById(R.id.imagecount);
        countView.setText("" + countdown);
        // Duration and interval are in milliseconds. countdown * 1000 uses int arithmetic, so
        // countdown must stay below about 2,147,483 seconds.
        timer = new CountDownTimer(countdown * 1000, 1000) {
            // remaining is taken from millisUntilFinished on each tick, rounded up to whole
            // seconds.
            int remaining = countdown;

            public void onFinish() {
                countView.setText("0");

                // Nothing is closed unless the secure image screen's static instance is still set.
                // Above API 28 with a chat screen open, the chat screen hides the image. Otherwise
                // the secure screen returns result code 1230 with the message under msg, then
                // finishes.
                if (ChatSecurityImageActivity.instance != null ) {
                    Intent it = new Intent();
                    it.putExtra("msg", message);
                    Logger.log(Log.DEBUG,"AlterPictureView.init----------message:"+message);
                    if (Build.VERSION.SDK_INT >28 && ChatActivity.getInstance() != null) {
                        ChatActivity.getInstance().hidSecurityImage();
                    } else {
                        ChatSecurityImageActivity.instance.setResult(1230, it);
                        ChatSecurityImageActivity.instance.finish();

                    }
                }

            }

            public void onTick(long millisUntilFinished) {

                // Rounds up, e.g. 4,200 ms left shows 5, and so does 5,000 ms. From a shown value
                // of 5 down the counter turns red, and it is never switched back.
                remaining = (int) ((millisUntilFinished + 999) / 1000);
                if (remaining < 6) {
                    countView.setBackgroundResource(R.drawable.count_red);
                }
                countView.setText("" + remaining);

            }

        }.start();

        // The orientation is read before the file check. When the file is missing, no image is set
        // but the countdown still runs.
        int rotate = ImageUtils.getImageOrientation(imagePath);

        pictureView.setOrientation(rotate);
        if (FileUtil.fileExists(imagePath)) {
            pictureView.setImage(ImageSource.uri(new File(imagePath).getAbsolutePath()));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops ticks and onFinish once the view leaves the window, so a removed view
        // cannot close the screen.
        if (timer != null) {
            timer.cancel();
        }
    }
}
