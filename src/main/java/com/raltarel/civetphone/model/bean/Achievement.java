package com.raltarel.civetphone.model.bean;

import java.io.Serializable;

/**
 * One achievement of the account: its id and code, the current and the highest score reached, the
 * stars reached (the star rate claimed) and a rule text of its own.
 */
public class Achievement implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public String code;
	public int currentScore;
	public int highestScore;
	public int starRate;
	public String customRule;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getCurrentScore() {
		return currentScore;
	}

	public void setCurrentScore(int currentScore) {
		this.currentScore = currentScore;
	}

	public int getHighestScore() {
		return highestScore;
	}

	public void setHighestScore(int highestScore) {
		this.highestScore = highestScore;
	}

	public int getStarRate() {
		return starRate;
	}

	public void setStarRate(int starRate) {
		this.starRate = starRate;
	}

	/** The stars reached: the claimed star rate. */
	public int getArrivedStars() {
		return starRate;
	}

	public String getCustomRule() {
		return customRule;
	}

	public void setCustomRule(String customRule) {
		this.customRule = customRule;
	}
}
