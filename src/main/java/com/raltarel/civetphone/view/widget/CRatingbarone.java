/*
 * Composite view that holds three rating bars and a status text, all inflated from the craingbar
 * layout, and listens to changes on each bar.
 */
package com.raltarel.civetphone.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raltarel.civetphone.R;

public class CRatingbarone extends LinearLayout implements RatingBar.OnRatingBarChangeListener {

	private RatingBar ratingBar1;
	private TextView statusTextView;

	private RatingBar ratingBar2;

	private RatingBar ratingBar3;

	public CRatingbarone(Context context) {
		super(context);
	}

	/**
	 * Only this constructor inflates the layout. A view built with the one-argument constructor
	 * has null bars and a null text view, so setTextViewText would throw on it.
	 */
	public CRatingbarone(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.craingbar, this, true);

		ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
		ratingBar1.setOnRatingBarChangeListener(this);
		// A step of 0.5 lets a bar hold half values such as 3.5.
		ratingBar1.setStepSize(0.5f);

		ratingBar2 = (RatingBar) findViewById(R.id.ratingBar2);
		ratingBar2.setOnRatingBarChangeListener(this);
		ratingBar2.setStepSize(0.5f);

		ratingBar3 = (RatingBar) findViewById(R.id.ratingBar3);
		ratingBar3.setOnRatingBarChangeListener(this);
		ratingBar3.setStepSize(0.5f);

		statusTextView = (TextView) findViewById(R.id.tv);

	}

	/**
	 * Sets the text of the status TextView
	 */
	public void setTextViewText(String text) {
		statusTextView.setText(text);
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		int x = ratingBar.getNumStars();
		ratingBar.setNumStars(x);
	}
}
