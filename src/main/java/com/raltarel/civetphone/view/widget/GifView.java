/*
 * Shows a local GIF file and connects a MediaController to its GifDrawable. Every constructor
 * creates the controller so that setImagePath can use it.
 */
package com.raltarel.civetphone.view.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.MediaController;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 显示本地GIF图片，并绑定MediaController控制播放
 */
public class GifView extends GifImageView{
	private MediaController mediaController;
	public GifView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		mediaController=new MediaController(context);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
		mediaController=new MediaController(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs); 
		mediaController=new MediaController(context);
	}
	
	public GifView(Context context) {
		super(context);
		mediaController=new MediaController(context);
	}
	

	/**
	 * The path is turned into a file Uri. Only when the result is a GifDrawable is a
	 * GifDrawableListener attached, the controller bound to the drawable as its player, and the
	 * controller anchored to this view. Any other drawable type gets no controller.
	 */
	public  void setImagePath(String uri) {
		Uri imUri=Uri.fromFile(new File(uri));
		setImageURI(imUri);
		if (getDrawable() instanceof GifDrawable) {
		GifDrawable drawable =(GifDrawable) getDrawable();
		drawable.a(new GifDrawableListener(this,drawable));
		mediaController.setMediaPlayer(drawable);
		mediaController.setAnchorView(this);
		}
	}
	
}
