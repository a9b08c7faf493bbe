package com.raltarel.civetphone.model.bean.mood;

import java.util.ArrayList;
import java.util.List;

/** The answer to a mood request: the result code, the ids the server could not handle, and the items it returned. */
public class MoodResponse {

	public int resultCode;
	public List<String> failIds = new ArrayList<String>();
	public List<MoodComment> items = new ArrayList<MoodComment>();

	public int getResultCode() {
		return resultCode;
	}

	public int getCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public List<String> getFailIds() {
		return failIds;
	}

	public List<MoodComment> getItems() {
		return items;
	}
}
