/*
 * Wraps one text string, parcels only that string, and orders instances by a time parsed from the
 * start of the text. compareTo treats times less than a minute apart as equal.
 */
package com.raltarel.civetphone.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import util.DateUtil;

public class IMMessageTmp implements Parcelable, Comparable<IMMessageTmp> {

	public String text;

	public static final Parcelable.Creator<IMMessageTmp> CREATOR = new Parcelable.Creator<IMMessageTmp>() {

		@Override
		public IMMessageTmp createFromParcel(Parcel source) {
			IMMessageTmp im = new IMMessageTmp();
			im.setText(source.readString());
			return im;
		}

		@Override
		public IMMessageTmp[] newArray(int size) {
			return new IMMessageTmp[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(text);
	}

	/**
	 * 按文本中的时间比较，相差不足一分钟视为相等
	 */
	@Override
	public int compareTo(IMMessageTmp im) {
		int result = 0;
		if (getText() != null && im.getText() != null) {
			String this_date = null;
			String target_date = null;
			String pattern = null;
			// The millisecond pattern is used only when both texts are exactly 23 characters. Any
			// other length takes the first 19 characters with a null pattern, leaving the format
			// to DateUtil, and a text shorter than 19 characters throws.
			if (getText().length() == im.getText().length()
					&& getText().length() == 23) {
				this_date = getText();
				target_date = im.getText();
				pattern = "yyyy-MM-dd HH:mm:ss SSS";
			} else {
				this_date = getText().substring(0, 19);
				target_date = im.getText().substring(0, 19);
			}

			Date th_date = DateUtil.parseDateWithPattern(this_date, pattern);
			Date tar_date = DateUtil.parseDateWithPattern(target_date, pattern);
			// Stamps 30 seconds apart give 0, and stamps 90 seconds apart give -1 for the earlier
			// one. A null text on either side returns 0 before any parsing.
			if (Math.abs(th_date.getTime() - tar_date.getTime()) < 1000 * 60)
				result = 0;
			else if (th_date.before(tar_date))
				result = -1;
			else if (tar_date.before(th_date))
				result = 1;
		}
		return result;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
