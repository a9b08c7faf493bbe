package com.raltarel.civetphone.model.bean;

import java.io.Serializable;

/** One change of the account's points (integral_info): its id (the time), the action, the score and the total after it. */
public class IntegralRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	public String recordId;
	public String action;
	public int score;
	public String total;

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
