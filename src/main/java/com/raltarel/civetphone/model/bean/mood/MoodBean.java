package com.raltarel.civetphone.model.bean.mood;

/**
 * A mood of the mood lists (the same record as MoodItem; the lists and the server hand these out).
 * Moods sort newest first by their post time, so a sorted list's last mood is the oldest.
 */
public class MoodBean extends MoodItem implements Comparable<MoodBean> {

	private static final long serialVersionUID = 1L;

	@Override
	public int compareTo(MoodBean other) {
		String mine = getTime() == null ? "" : getTime();
		String theirs = other.getTime() == null ? "" : other.getTime();
		return theirs.compareTo(mine);
	}
}
