package com.raltarel.civetphone.util;

import app.util.GroupNameUtil;

/** Pinyin of names under the name PinyinHelper; see app.util.GroupNameUtil. */
public class PinyinHelper extends GroupNameUtil {
}
