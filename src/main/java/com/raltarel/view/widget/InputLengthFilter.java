package com.raltarel.view.widget;

import android.text.InputFilter;

/** Limits a field to the given number of characters. */
public class InputLengthFilter extends InputFilter.LengthFilter {
	public InputLengthFilter(int max) {
		super(max);
	}
}
