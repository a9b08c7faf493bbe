package com.raltarel.civetphone.util.loader;

import android.widget.ImageView;

import app.util.ImageLoader;

/** Loads an app's icon file; the callback shows it (the view keeps its placeholder when there is none). */
public class IconLoader {

    public static void load(String path, ImageView view, ImageLoader.ImageCallback callback) {
        ImageLoader.loadBitmap(view.getContext(), path, callback);
    }
}
