package com.artifex.mupdf;

import android.graphics.RectF;

/** A word of a page's text: its box on the page and its characters. */
class TextWord extends RectF {
	public String w = "";
}
