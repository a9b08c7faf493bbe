/*
 * Holds one sortable list entry with id, sort key, group, name, avatar, priority, rank, remark and
 * status fields, and compares entries by sortKey ignoring case. compareTo also records collisions:
 * a comparison that finds an equal key marks the receiving item as not unique. Alias accessors
 * near the end let member-list code use these same fields under names such as jid, nickname, head
 * and fn.
 */
package app.model2;

import java.io.Serializable;

public class SortableItem implements Serializable, Comparable<SortableItem> {
	public String id;
	public String sortKey;
	public String group;
	public String name;
	public String avatar;
	public int priorityValue = 0;
	public int rank = 0;
	public String remark = "";
	/**
	 * Starts true and is only set to false, by compareTo; nothing in this class sets it back.
	 */
	public boolean unique = true;

	@Override
	public int compareTo(SortableItem other) {
		// sortKey must be non-null on both items; compareToIgnoreCase throws NullPointerException
		// on a null argument, and calling it on a null key does too.
		int cond = this.sortKey.compareToIgnoreCase(other.sortKey);
		if (cond == 0) {
			// Only the receiver is marked: a.compareTo(b) with keys "Li" and "li" sets a.unique to
			// false and leaves b unchanged.
			this.unique = false;
		}
		// Turns any positive or negative difference into 1 or -1; for example, "b" against "a"
		// gives 1.
		if (cond > 0) {
			return 1;
		} else {
			return cond < 0 ? -1 : 0;
		}
	}

	public SortableItem() {}

	public String getAvatar() {
		return this.avatar;
	}

	public String getSortKey() {
		return this.sortKey;
	}

	public String getRemark() {
		return this.remark;
	}

	public String getId() {
		return this.id;
	}

	public String getGroup() {
		return this.group;
	}

	public String getName() {
		return this.name;
	}

	public int getRank() {
		return this.rank;
	}

	public int getPriority() {
		return this.priorityValue;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setPriority(int priority) {
		this.priorityValue = priority;
	}

	/**
	 * Admin flag of the logged-in member in a group's member list.
	 */
	public int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/*
	 * A room member as ConferenceDao keeps it: the jid is id, the nickname name, the first name
	 * avatar, the head url remark and the work status group.
	 */
	public int selfFlag;

	/**
	 * getSelfFlag and getIsSelf return the same selfFlag.
	 */
	public int getSelfFlag() {
		return selfFlag;
	}

	public void setSelfFlag(int selfFlag) {
		this.selfFlag = selfFlag;
	}

	/**
	 * getJid, getId and setJid share id.
	 */
	public String getJid() {
		return id;
	}

	public void setJid(String jid) {
		this.id = jid;
	}

	public String getNickName() {
		return name;
	}

	/**
	 * getNickName, getNickname and getName all read name.
	 */
	public String getNickname() {
		return name;
	}

	public String getJobStatus() {
		return group;
	}

	public int getIsSelf() {
		return selfFlag;
	}

	/**
	 * fn is stored in avatar, so setFn replaces the avatar.
	 */
	public String getFn() {
		return avatar;
	}

	public void setFn(String fn) {
		this.avatar = fn;
	}

	/**
	 * head is stored in remark, so setHead replaces the empty default remark.
	 */
	public String getHead() {
		return remark;
	}

	public void setHead(String head) {
		this.remark = head;
	}

	public void setNickname(String nickname) {
		this.name = nickname;
	}
}
