package com.dortara.SelranoRTCEngine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * One tile of a group call: the member's avatar, or the member's video in its place.
 */
public class GroupVideoView extends FrameLayout {
    private final ImageView imageView;
    private final SelranoVideoView videoView;

    public GroupVideoView(Context context) {
        this(context, null);
    }

    public GroupVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new SelranoVideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showImage();
    }

    public void showImage() {
        imageView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
    }

    public void showVideo() {
        videoView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public SelranoVideoView getVideoView() {
        return videoView;
    }
}
