/*
 * Listens to a rating bar and a seek bar on a screen with the top bar from BaseTopBarActivity;
 * each of the four callbacks returns without acting on the rating, progress or touch.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.widget.RatingBar;
import android.widget.SeekBar;

@SuppressLint("NewApi")
public class MoodPageEditActivity extends BaseTopBarActivity implements
		RatingBar.OnRatingBarChangeListener, SeekBar.OnSeekBarChangeListener {

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
