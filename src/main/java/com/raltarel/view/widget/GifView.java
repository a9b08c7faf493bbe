/*
 * GifImageView that shows an image file given by path. When the loaded image is an animated GIF,
 * it wires that drawable to a MediaController anchored on this view.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.MediaController;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifView extends GifImageView {
    /**
     * Created by every constructor, so it is not null when setImagePath runs.
     */
    private MediaController mediaController;

    public GifView(Context context) {
        super(context);
        mediaController = new MediaController(context);
    }

    public GifView(Context context,
                   AttributeSet attrs) {
        super(context, attrs);
        mediaController = new MediaController(context);
    }

    public GifView(Context context,
                   AttributeSet attrs,
                   int defStyle) {
        super(context, attrs, defStyle);
        mediaController = new MediaController(context);
    }

    public GifView(Context context,
                   AttributeSet attrs,
                   int defStyle,
                   int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        mediaController = new MediaController(context);
    }

    public void setImagePath(String path){
        setImageURI(Uri.fromFile(new File(path)));
        // Only a GifDrawable can act as the controller's player; other images load without it.
        if(getDrawable() instanceof GifDrawable ){
            GifDrawable gifDrawable  = (GifDrawable)getDrawable();
            mediaController.setMediaPlayer(gifDrawable);
            mediaController.setAnchorView(this);

        }

    }
}
