/*
 * Plays one looping sound from the app's raw resources through a SoundPool held by a process-wide
 * singleton. init must run before playMusic, which loops the sample until releaseMusic frees the
 * pool. bRunning keeps a second playMusic call from starting while one is pending.
 */
package com.dortara.SelranoRTCEngine.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.raltarel.civetphone.R;

public class DevBeep {

	/**
	 * Created lazily under a class lock in getInstance.
	 */
	private static DevBeep mDevBeep = null;
	// 调试日志输出
	private static final LogWrapper logWrapper = LogUtil.getLogWrapper(DevBeep.class.getSimpleName());
	private SoundPool mSoundPool = null;
	private int mWaitingForAnswerID = 0;
	private boolean bRunning;

	public static DevBeep getInstance() {
		if (mDevBeep == null) {
			synchronized (DevBeep.class) {
				if (mDevBeep == null) {
					mDevBeep = new DevBeep();
				}
			}
		}
		return mDevBeep;
	}

	/**
	 * The pool allows at most one stream at a time on the music audio stream. The sample ID
	 * returned by load is kept for play and unload.
	 */
	public void init(Context context) {
		bRunning = false;
		mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		mWaitingForAnswerID = mSoundPool.load(context,
				R.raw.music, 1);
	}

	public void playMusic() {
		logWrapper.debug("playMusic", "DevBeep playMusic bRunning = " + bRunning + " mSoundPool = " + mSoundPool);
		if (bRunning) {
			return;
		}
		if (null == mSoundPool) {
			return;
		}
		bRunning = true;
		// Playback starts at once if the sample is already loaded, otherwise from the load-complete
		// callback. A loop value of -1 repeats until the stream is stopped or the pool is released.
		if (mSoundPool.play(mWaitingForAnswerID, 1, 1, 0, -1, 1) != 0) {
			bRunning = false;
			return;
		}
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				mSoundPool.play(mWaitingForAnswerID, 1, 1, 0, -1, 1);
				bRunning = false;
			}
		});

	}

	/**
	 * After release the pool can no longer play, so init must be called again to create a new one.
	 */
	public void releaseMusic() {
		if (mWaitingForAnswerID > 0) {
			mSoundPool.unload(mWaitingForAnswerID);
		}
		mSoundPool.release();

	}

}
