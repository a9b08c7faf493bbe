package com.raltarel.civetphone.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raltarel.civetphone.R;

import java.util.List;

import app.util.ImageUtils;

/**
 * A friend's pictures in the full-screen picture flow: one page per picture address, the picture
 * fitted to the screen. The friend and the kind of display are kept for the screen.
 */
public class PictureAdapter extends BaseAdapter {

    private final Context context;
    private final List pictureUrls;
    private final String friendId;
    private final String displayType;

    public PictureAdapter(Context context, List pictureUrls, String friendId, String displayType) {
        this.context = context;
        this.pictureUrls = pictureUrls;
        this.friendId = friendId;
        this.displayType = displayType;
    }

    public String getFriendId() {
        return friendId;
    }

    public String getDisplayType() {
        return displayType;
    }

    @Override
    public int getCount() {
        return pictureUrls == null ? 0 : pictureUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return pictureUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        }
        ImageUtils.loadImage(context, String.valueOf(pictureUrls.get(position)), image, R.drawable.no_image);
        return image;
    }
}
