/*
 * Limits text input by a byte count rather than a character count. Double-byte characters weigh
 * two and all others one. filter works out how many bytes the edit keeps outside the replaced
 * range and how much room that leaves. It then accepts the whole insertion, rejects it, or trims
 * it to the longest prefix that fits, and calls the optional listener whenever it rejects or
 * trims.
 */
package com.raltarel.view.widget;

import android.text.InputFilter;
import android.text.Spanned;

public class ByteLengthFilter extends InputFilter.LengthFilter {

	/** 限制监听器 */
	public OnLimitListener listener;
	/* 最大长度 **/
	public int maxLength = 0;
	
	/**
	 * 构造函数
	 * @param max 最大长度
	 */
	public ByteLengthFilter(int max) {
		super(max);
		maxLength = max;
	}
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		/* 被替换的字符串 */
		String sub = dest.subSequence(dstart, dend).toString();
		/* 已输入字符的字节数 */
		int keep = getByteLength(dest.toString()) - getByteLength(sub);
		/* 要输入的字符串 */
		String origin = source.subSequence(start, end).toString();
		/* 要输入的字节数 */
		int originLength = getByteLength(origin);
		/* 减去被替换的字节数后，剩下容许输入的字节数 */
		int maxLength = this.maxLength - keep;
		// The local maxLength shadows the field and holds only the room left. With a max of 10 and
		// dest "abcd" where chars 1 to 3 are replaced, 2 bytes are kept and 8 remain. No room at
		// all rejects the insertion by returning an empty string.
		if (maxLength <= 0) {
			if (listener != null) {
				listener.onLimitReached();
			}
			return "";
		}
		if (maxLength >= originLength) {
			// Null tells the framework to accept the insertion unchanged.
			return null;
		}
		/* 有可能容许输入的半角字符数，也包括全角字符数 */
		int ableLength = 0;
		int counter;
		// The whole insertion exceeds the room, so the running total passes it at an index below
		// end and the loop always breaks inside the range. For example, room 3 and source "a中b"
		// give totals 1, 3 and 4, stop at counter 2, and keep "a中".
		for (counter = start; counter <= end; counter++) {
			if (isDoubleByte(source.charAt(counter))) {
				ableLength += 2;
			} else {
				ableLength ++;
			}
			if (ableLength > maxLength) {
				break;
			}
		}
		if (listener != null) {
			listener.onLimitReached();
		}
		return source.subSequence(start, counter);
	}
	
	/**
	 * Adds one to the char count for each double-byte char, so "ab中" measures 4. Control
	 * characters below space and anything above 0x7F count double, except the half-width range
	 * 0xFF61 to 0xFF9F.
	 */
	public static int getByteLength(String text) {
		if (isEmpty(text)) {
			return 0;
		}
		int length = text.length();
		for (int i = 0; i < text.length(); i++) {
			if (isDoubleByte(text.charAt(i))) {
				length ++;
			}
		}
		return length;
	}
	
	/**
	 * 是不是全角字符
	 * @param c 字符
	 * @return true/false
	 */
	public static boolean isDoubleByte(char c) {
		/* 使用UNICODE表进行判断 */
		return (c < ' ' || c > 0x7F) && (c < 0xFF61 || c > 0xFF9F);
	}

	/**
	 * 是否是空字符串
	 * @param text
	 * @return
	 */
	public static boolean isEmpty(String text) {
		return (text == null || "".equals(text));
	}

	/**
	 * 限制监听器接口。
	 */
	public interface OnLimitListener {
		
		/**
		 * 触发限制后调用。
		 */
		public void onLimitReached();
	}
}
