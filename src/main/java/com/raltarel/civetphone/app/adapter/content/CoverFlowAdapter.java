package com.raltarel.civetphone.app.adapter.content;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import app.util.ImageUtils;

/**
 * The mood editor's cover flow of mood pictures: the pictures at the server addresses when
 * there are any, else the built-in drawables (each address falls back to the drawable at its
 * place while it loads).
 */
public class CoverFlowAdapter extends BaseAdapter {

    private final Context context;
    private final int[] imageIds;
    private final List<String> imagePaths;
    private final int firstPosition;

    public CoverFlowAdapter(Context context, int[] imageIds, List<String> imagePaths, int firstPosition) {
        this.context = context;
        this.imageIds = imageIds != null ? imageIds : new int[0];
        this.imagePaths = imagePaths;
        this.firstPosition = firstPosition;
    }

    private boolean usePaths() {
        return imagePaths != null && imagePaths.size() > 0;
    }

    @Override
    public int getCount() {
        return usePaths() ? imagePaths.size() : imageIds.length;
    }

    @Override
    public Object getItem(int position) {
        return usePaths() ? imagePaths.get(position) : imageIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The first picture of the set (0 for the whole set). */
    public int getFirstPosition() {
        return firstPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        }
        int fallback = imageIds.length > 0 ? imageIds[position % imageIds.length] : 0;
        if (usePaths()) {
            ImageUtils.loadImage(context, imagePaths.get(position), image, fallback);
        } else {
            image.setImageResource(fallback);
        }
        return image;
    }
}
