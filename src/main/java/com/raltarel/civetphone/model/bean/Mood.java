package com.raltarel.civetphone.model.bean;

import com.raltarel.civetphone.model.bean.mood.MoodBean;

/** A mood of the mood wall grid (the same record as MoodItem); its type is the face set. */
public class Mood extends MoodBean {

	private static final long serialVersionUID = 1L;

	public int getType() {
		return getFaceType();
	}
}
