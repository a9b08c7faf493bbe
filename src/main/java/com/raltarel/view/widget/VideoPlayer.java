/*
 * Plays one video on a SurfaceView, with an overlay play button, and acts as the
 * MediaPlayerControl for a VideoControllerView. The player and its URI are static, shared by every
 * instance. The constructor builds a player; surfaceCreated attaches the display and calls
 * prepareAsync; onPrepared wires up the controller. The play button, touches and the controller
 * then call start and pause. surfaceDestroyed, GONE visibility and setVideoURI release the player,
 * and the next surfaceCreated rebuilds it. The optional handler receives 0 after player setup, 2
 * on surface creation, 1 once prepared and not playing, and 3 on errors.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.voice.VideoControllerView;

import java.io.IOException;

import logging.Logger;
import trace.ClickTracer;

public class VideoPlayer extends FrameLayout implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        VideoControllerView.MediaPlayerControl {
    /**
     * Static, so creating or releasing the player in one instance affects every other instance.
     */
    public static MediaPlayer mediaPlayer;
    public SurfaceView surfaceView;
    public Handler handler;
    public static String videoUri;
    public Context context;
    public Button playButton;
    public boolean fullScreen = false;
    public VideoControllerView controller;

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger.log("bob=========VideoPlayer=========");
		this.context = context;
        LayoutInflater.from(context).inflate(R.layout.video_player, this);
		surfaceView = (SurfaceView)findViewById(R.id.videoSurface);
		surfaceView.getHolder().addCallback(this);

		playButton = (Button)findViewById(R.id.play_button);
		// Field initializers run before the constructor body, so playClickListener is already
		// assigned here.
		playButton.setOnClickListener(playClickListener);
		initPlayer();
	}

    public View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            // The finally block makes sure onClickEnd runs even if start throws.
            try {
                requestFocus();
                start();
                playButton.setVisibility(GONE);
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    /**
	 * 释放播放器资源
	 */
	public final void releasePlayer(boolean cleartargetstate){
		if(mediaPlayer != null){
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 初始化播放器
	 */
	public void initPlayer() {
		// Releasing first keeps a single shared player alive. A new controller is also made on
		// each call, and a data source is set only when a URI has been stored.
		releasePlayer(false);
		mediaPlayer = new MediaPlayer();
        controller = new VideoControllerView(context);
		try {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			if (null != videoUri) 
				mediaPlayer.setDataSource(context,Uri.parse(videoUri));
			mediaPlayer.setOnPreparedListener(this);
			if (handler != null) {
				handler.sendEmptyMessage(0);
			}
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                }
            });

			// Returning true marks the error as handled, so MediaPlayer does not go on to call the
			// completion listener.
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (handler != null) {
						handler.sendEmptyMessage(3);
					}
					return true;
					}
				});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Each setup failure is printed and reported to the handler as code 3.
			if (handler != null) handler.sendEmptyMessage(3);
		} catch (SecurityException e) {
			e.printStackTrace();
			if (handler != null) handler.sendEmptyMessage(3);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			if (handler != null) handler.sendEmptyMessage(3);
		} catch (IOException e) {
			e.printStackTrace();
			if (handler != null) handler.sendEmptyMessage(3);
		}
	}

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
	}


    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
    }


	/**
	 * 播放位置改变
	 */
	public void seekTo(int pos) {
		if(mediaPlayer!=null) mediaPlayer.seekTo(pos);
	}

	/**
	 * 获得播放视频的时间长度
	 */
	public int getDuration() {
		if(mediaPlayer!=null) return mediaPlayer.getDuration();
		return 0;
	}

	/*
	 * 得到播放的进度
	 */
	public int getCurrentPosition() {
		if (mediaPlayer != null)
			return mediaPlayer.getCurrentPosition();
		// Returns -1 with no player, whereas getDuration returns 0 in that case.
		return -1;
	}

	/**
	 * 判断是否正在播放
	 */
	public boolean isPlaying() {
		if(mediaPlayer!=null) return mediaPlayer.isPlaying();
		return false;
	}

	/**
	 * 暂停播放
	 */
	public void pause() {
		if(mediaPlayer!=null){
			playButton.setVisibility(VISIBLE);
			// Shades the surface with semi-transparent black while paused; start makes it fully
			// transparent again.
			surfaceView.setBackgroundColor(0x88000000);
			mediaPlayer.pause();
		}
	}

	/**
	 * 开始播放
	 */
	public void start() {
		if(mediaPlayer!=null) {
			mediaPlayer.start();
			surfaceView.setBackgroundColor(0x00000000);
			controller.updatePlayState();
			controller.showControls();
			playButton.setVisibility(GONE);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,  
			int height) {
		Logger.log("bob=======surfaceChanged==============");
	}  

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        Logger.log("bob========surfaceCreated=========");
		try {
			if (handler != null)
				handler.sendEmptyMessage(2);
			// Rebuilds the player after surfaceDestroyed, setVideoURI or a GONE visibility nulled it. The URI
			// set by setVideoURI is applied only at this point.
			if (mediaPlayer == null)
				initPlayer();
			// The display is attached and preparation started only for a valid surface, so
			// onPrepared follows only after this point. Volume is set to half on both channels.
			if(mediaPlayer != null && holder.getSurface() != null && holder.getSurface().isValid()){
				mediaPlayer.setDisplay(holder);
				mediaPlayer.prepareAsync();
				mediaPlayer.setVolume(0.5f, 0.5f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}  

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.log("bob=========surfaceDestroyed=========");
		// 隐藏时播放器可能已被释放
		if (mediaPlayer != null)
			mediaPlayer.stop();
		releasePlayer(false);
		mediaPlayer = null;
	}

	public void setVideoURI(Uri uri) {
		// A null uri throws here. The old player is released at once.
		videoUri = uri.toString();
		releasePlayer(false);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
        Logger.log("bob=======onPrepared======"+surfaceView.toString());
        // The controller is bound and anchored only once preparation finishes, so it has no player
        // before then.
        controller.setMediaPlayer(this);
        controller.setAnchorView((FrameLayout)findViewById(R.id.videoSurfaceContainer));

		// Code 1 is sent only when the player is not already playing.
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			if (handler != null)
			handler.sendEmptyMessage(1);
		}
	}

	public void setVolume(float leftVolume, float rightVolume){
		if(mediaPlayer != null)
		mediaPlayer.setVolume(leftVolume, rightVolume);
	}

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }


    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    public void toggleFullScreen() {
        // Only pauses and flips the flag that isFullScreen reports; no layout is changed here.
        pause();
        fullScreen = !fullScreen;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event toggles playback. Because false is returned on ACTION_DOWN, later events of
        // the same gesture are not delivered here, so each tap toggles once.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            pause();
        } else {
            start();
        }
        controller.showControls();
        return false;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger.log("bob=========onVisibilityChanged=========" );
        // GONE stops and releases the shared player; INVISIBLE is not handled. Showing the view
        // again reveals the surface, and surfaceCreated then rebuilds the player.
        if (visibility == View.GONE) {
            if (null != surfaceView) {
                surfaceView.setVisibility(GONE);
            }
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                releasePlayer(false);
            }
        } else if (visibility == View.VISIBLE){
            surfaceView.setVisibility(VISIBLE);
        }
    }
}
