package model;

import java.util.List;

import app.model2.CategoryInfo;
import app.model2.UserGroup;

/**
 * The organisation tree the server sends for an account (account/getAllFrameworkFriendWithTime/):
 * the organisation's id, the tree's update time and its groups with their members.
 */
public class OrganizationInfo extends CategoryInfo {

	/** The organisation the account belongs to (its id). */
	public String getGroup() {
		return getId();
	}

	public String getUpdateTime() {
		return getTitle();
	}

	public List<UserGroup> getMembers() {
		return getItems();
	}
}
