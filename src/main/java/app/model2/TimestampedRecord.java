/*
 * Keeps one titled record with an owner, a time string, a priority and an unread count. compareTo
 * orders records newest first by parsing their time strings with DateUtil, and treats a missing
 * time on either side as a tie.
 */
package app.model2;

import util.DateUtil;
import java.io.Serializable;
import java.util.Date;

public class TimestampedRecord implements Serializable, Comparable<TimestampedRecord>{
	private static final long serialVersionUID = 1L;
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 子标题
	 */
	public String subtitle;
	/**
	 * 摘要
	 */
	public String summary;
	/**
	 * 用户ID
	 */
	public String ownerId;
	/**
	 * 时间，格式："yyyy-MM-dd HH:mm:ss SSS"
	 */
	public String time;
	/**
	 * 优先级
	 */
	public Integer priority;
	/**
	 * 未读数
	 */
	public Integer unreadCount;
	
	/**
	 * extra has a getter but no setter, so it is written only through the field.
	 */
	public String extra;
	@Override
	public int compareTo(TimestampedRecord another) {
		// When either time is null the result is 0, so such a record ties with every other one.
		if (getTime() == null || another.getTime() == null) return 0;
		String timeParsed;
		String anotherTimeParsed;
		String timePattern = null;
		// Only when both strings have exactly 23 characters are they parsed whole with the
		// millisecond pattern. Otherwise both are cut to 19 characters, and DateUtil gets a null
		// pattern.
		if(getTime().length() == another.getTime().length() && getTime().length() == 23){
		    timeParsed = getTime();
		    anotherTimeParsed = another.getTime();
		    timePattern = "yyyy-MM-dd HH:mm:ss SSS";
		} else {
			// Each time must then have at least 19 characters, or substring throws
			// StringIndexOutOfBoundsException. A 23-character time compared with a 19-character
			// one also lands here, so its milliseconds are dropped.
			timeParsed = getTime().substring(0, 19);
			anotherTimeParsed = another.getTime().substring(0, 19);
		}
		Date date = DateUtil.parseDateWithPattern(timeParsed, timePattern);
		Date anotherDate = DateUtil.parseDateWithPattern(anotherTimeParsed, timePattern);
		
		// An earlier date returns 1, so a sort places later times first: records at 10:00 and
		// 11:00 come out as 11:00, then 10:00.
		if(date.before(anotherDate)){
			return 1;
			
		}else if(anotherDate.before(date)){
			return -1;
		}
		return 0;
	}

	public TimestampedRecord() {
		
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getSummary() {
		return summary;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getTime() {
		return time;
	}

	public Integer getPriority() {
		return priority;
	}

	public Integer getUnreadCount() {
		return unreadCount;
	}

	public String getTitle() {
		return title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public void setUnreadCount(Integer unreadCount) {
		this.unreadCount = unreadCount;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getExtra() {
		return extra;
	}
}
