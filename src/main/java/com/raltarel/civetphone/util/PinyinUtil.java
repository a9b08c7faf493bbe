package com.raltarel.civetphone.util;

import app.util.GroupNameUtil;

/** Pinyin of names under the name PinyinUtil; see app.util.GroupNameUtil. */
public class PinyinUtil extends GroupNameUtil {
	public static String getPinyin(String name) {
		return toPinyin(name);
	}

	/** Whether the text holds a Chinese character. */
	public static boolean isChinese(String text) {
		return text != null && text.codePoints().anyMatch(GroupNameUtil::isChineseChar);
	}
}
