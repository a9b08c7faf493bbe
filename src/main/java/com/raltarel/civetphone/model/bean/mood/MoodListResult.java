package com.raltarel.civetphone.model.bean.mood;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of moods from the server: the new ones, the ones added, updated or deleted since the
 * given key, and (for the mood wall) the hot and the latest ones.
 */
public class MoodListResult {

	public List<MoodBean> newMoods = new ArrayList<MoodBean>();
	public List<MoodBean> addedMoods = new ArrayList<MoodBean>();
	public List<MoodBean> updatedMoods = new ArrayList<MoodBean>();
	public List<MoodBean> deletedMoods = new ArrayList<MoodBean>();
	public List<MoodBean> hotMoods = new ArrayList<MoodBean>();
	public List<MoodBean> latestMoods = new ArrayList<MoodBean>();

	public List<MoodBean> getNewMoods() {
		return newMoods;
	}

	public List<MoodBean> getAddedMoods() {
		return addedMoods;
	}

	public List<MoodBean> getUpdatedMoods() {
		return updatedMoods;
	}

	public List<MoodBean> getDeletedMoods() {
		return deletedMoods;
	}

	public List<MoodBean> getHotMoods() {
		return hotMoods;
	}

	public List<MoodBean> getLatestMoods() {
		return latestMoods;
	}
}
