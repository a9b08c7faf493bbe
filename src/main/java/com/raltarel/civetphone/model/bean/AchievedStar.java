package com.raltarel.civetphone.model.bean;

import java.io.Serializable;

/**
 * One star of an achievement's task list (tasklist_info): the list's version, the achievement it
 * belongs to, its title and rule, the score to reach and the points it rewards.
 */
public class AchievedStar implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public String achievementCode;
	public String title;
	public String rule;
	public int target;
	public int reward;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAchievementCode() {
		return achievementCode;
	}

	public void setAchievementCode(String achievementCode) {
		this.achievementCode = achievementCode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public int getTarget() {
		return target;
	}

	public void setTarget(int target) {
		this.target = target;
	}

	public int getReward() {
		return reward;
	}

	public void setReward(int reward) {
		this.reward = reward;
	}
}
