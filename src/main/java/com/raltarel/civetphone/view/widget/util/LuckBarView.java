/*
 * A three-wheel slot bar. initWheels inflates the layout and sets every wheel to cyclic, disabled
 * and at item 0, with shared scroll and change handlers. spin scrolls each wheel a random
 * distance, and calculateLuckNumber scores the three current items into luckNumber, which
 * getLuckNumber reads back.
 */
package com.raltarel.civetphone.view.widget.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.raltarel.civetphone.R;

public class LuckBarView extends LinearLayout {

	private Context context;

	WheelView[] wheels = new WheelView[3];

	private boolean spinning = false;

	OnLuckBarStopListener luckBarStopListener;
	
	boolean firstWheelStopped = false;
	boolean secondWheelStopped = false;	
	boolean thirdWheelStopped = false;
	
	int luckNumber = 0;

	public LuckBarView(Context context) {
		super(context);
		this.context = context;
		initWheels();
	}

	public LuckBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initWheels();
	}
	
	public void setOnLuckBarStop(OnLuckBarStopListener luckBarStopListener) {
		this.luckBarStopListener = luckBarStopListener;
	}

	/**
	 * Field initializers run before the constructor body, so both handlers exist by the time
	 * initWheels registers them.
	 */
	OnWheelChangedListener wheelChangedListener = new WheelChangedHandler(this);

	private OnWheelScrollListener wheelScrollListener = new WheelScrollHandler(this);

	public final void spin() {
		for (int i = 0; i < wheels.length; i += 1) {
			// rndX is 0 to 99, so each wheel moves 50 to 149 items; the second argument is 3000,
			// 5000 and 7000 for wheels 0, 1 and 2.
			final int rndX = (int) (Math.random() * 100);

			wheels[i].scroll(50 + rndX, 3000 + i * 2000);
		}
	}

	// Derives the luck number from how many wheel pairs show the same item and how many show item 0
	static void calculateLuckNumber(LuckBarView view) {
		int matchCount = 0;
		for (int first = 0; first < view.wheels.length - 1; first++) {
			for (int offset = 1; offset < view.wheels.length - first; offset++) {
				// Compares the three pairs (0,1), (0,2) and (1,2). Exactly two matches cannot
				// occur, so matchCount ends as 0, 1 or 3, and 3 means all items are equal.
				if (view.wheels[first].getCurrentItem() == view.wheels[first + offset].getCurrentItem()) {
					matchCount++;
				}
			}
		}
		if (matchCount == 0) {
			if (view.wheels[0].getCurrentItem() != 0 && view.wheels[1].getCurrentItem() != 0 && view.wheels[2].getCurrentItem() != 0) {
				view.luckNumber = 5;
			} else {
				view.luckNumber = 10;
			}
		} else if (matchCount == 1) {
			// With exactly one equal pair, three zeros are impossible; e.g. items 0, 0, 4 give
			// zeroCount 2 and luckNumber 37, while items 3, 3, 0 give 25.
			int zeroCount = 0;
			for (int i = 0; i < view.wheels.length; i++) {
				if (view.wheels[i].getCurrentItem() == 0) {
					zeroCount++;
				}
			}
			if (zeroCount == 0) {
				view.luckNumber = 15;
			} else if (zeroCount == 1) {
				view.luckNumber = 25;
			} else if (zeroCount == 2) {
				view.luckNumber = 37;
			}
		} else {
			if (view.wheels[0].getCurrentItem() == 0) {
				view.luckNumber = 55;
			} else {
				view.luckNumber = 45;
			}
		}
	}
	
	public int getLuckNumber() {
		return luckNumber;
	}

	private void initWheels() {
		LayoutInflater.from(context).inflate(R.layout.luckbar, this, true);

		wheels[0] = (WheelView) findViewById(R.id.slot_1);
		wheels[1] = (WheelView) findViewById(R.id.slot_2);
		wheels[2] = (WheelView) findViewById(R.id.slot_3);

		for (int i = 0; i < wheels.length; i += 1) {
			wheels[i].setViewAdapter(new LuckBarAdapter(this, context));
			wheels[i].setCurrentItem(0);
			wheels[i].addScrollingListener(wheelScrollListener);
			wheels[i].addChangingListener(wheelChangedListener);
			wheels[i].setCyclic(true);
			wheels[i].setEnabled(false);
		}

	}
	
	public void setLuckNumber(int luckNumber) {
		this.luckNumber = luckNumber;
	}

}
