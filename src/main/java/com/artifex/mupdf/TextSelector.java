/*
 * Picks the words of a page that fall in a selection rectangle and passes them, line by line, to a
 * TextProcessor. A line counts when its first word's vertical span overlaps the box; the box's
 * left edge trims the first line and its right edge trims the last.
 */
package com.artifex.mupdf;

import android.graphics.RectF;

import java.util.ArrayList;

class TextSelector
{
	private final TextWord [][] mText;
	private final RectF mSelectBox;

	public TextSelector(TextWord [][] text, RectF selectBox)
	{
		mText = text;
		mSelectBox = selectBox;
	}

	public void select(TextProcessor tp)
	{
		// Every line must hold at least one word, because line[0] decides both whether the line is
		// picked and where it lies.
		if (mText == null || mSelectBox == null)
			return;

		// Determine selection by intersecting line rectangle with select box

		ArrayList<TextWord []> lines = new ArrayList<TextWord []>();

		for (TextWord [] line: mText)
			if (line[0].bottom > mSelectBox.top && line[0].top < mSelectBox.bottom)
				lines.add(line);

		for (TextWord[] line : lines) {

			// begin marks the line cut by the box top and end the line cut by its bottom; a line
			// with neither is taken whole between the infinite bounds. When one line has both, min
			// and max order the edges, so a box dragged right to left (left 200, right 100) still
			// selects words overlapping 100 to 200.
			boolean begin = line[0].top < mSelectBox.top;
			boolean end = line[0].bottom > mSelectBox.bottom;

			float start = Float.NEGATIVE_INFINITY;
			float stop = Float.POSITIVE_INFINITY;

			if (begin && end) {
				start = Math.min(mSelectBox.left, mSelectBox.right);
				stop = Math.max(mSelectBox.left, mSelectBox.right);
			} else if (begin)
				start = mSelectBox.left;
			else if (end)
				stop = mSelectBox.right;

			tp.onStartLine();
			for (TextWord word: line)
				if (word.right > start && word.left < stop)
					tp.onWord(word);
			tp.onEndLine();
		}
	}
}
