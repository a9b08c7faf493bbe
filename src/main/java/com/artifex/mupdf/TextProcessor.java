package com.artifex.mupdf;

/** Hears the words of a text selection line by line (see TextSelector.select). */
interface TextProcessor {
	void onStartLine();

	void onWord(TextWord word);

	void onEndLine();
}
