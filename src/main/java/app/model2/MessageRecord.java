/*
 * Holds one serializable record with content, title, time, type and status, ordered by time with
 * the latest first. It also serves as a friend-circle background record: setPath, setUserId and
 * setSynced write content, title and status.
 */
package app.model2;

import util.DateUtil;

import java.io.Serializable;
import java.util.Date;

public class MessageRecord implements Serializable, Comparable<MessageRecord>{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 *报文主体<br/> 
	 */
	public String content;
	/**
	 *报文标题<br/> 
	 */
	public String title;
	/**
	 * 报文发送时间<br/>
	 */
	public String time;
	
	/**
	 * 报文类型<br/>
	 */
	public int type;
	
	/**
	 * 报文状态<br/>
	 */
	public int status;

	/**
	 * Returns 1 when this record's time is earlier, so sorting puts later times first. Two
	 * 23-character times are compared to the millisecond with the pattern yyyy-MM-dd HH:mm:ss SSS.
	 * Any other pair is cut to 19 characters, so each time must be at least that long, and is
	 * parsed with a null pattern.
	 */
	@Override
	public int compareTo(MessageRecord another) {
		if(getTime()!=null&&another.getTime()!=null){			
			String timeLong1,timeLong2;
			String simpleDateFormat = null;
			if(getTime().length()==another.getTime().length()&&getTime().length()==23){
				timeLong1 = getTime();
				timeLong2 = another.getTime();
				simpleDateFormat = "yyyy-MM-dd HH:mm:ss SSS";
			}else{
				timeLong1 = getTime().substring(0, 19);
				timeLong2 = another.getTime().substring(0, 19);
			}
			Date historyTime = DateUtil.parseDateWithPattern(timeLong1, simpleDateFormat);
			Date newTime = DateUtil.parseDateWithPattern(timeLong2, simpleDateFormat);
			if (historyTime.before(newTime)) {
				return 1;
			} else if(newTime.before(historyTime)){
				return -1;
			}
		}
		// Reached when either time is null or both times give the same instant.
		return 0;
	}
	
	
	public String getContent() {
		return content;
	}
	public String getTitle() {
		return title;
	}
	public String getTime() {
		return time;
	}
	public int getType() {
		return type;
	}
	public int getStatus() {
		return status;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	/*
	 * A friend-circle background record: the image path is content, the user title and the sync
	 * state status.
	 */
	public String getPath() {
		return content;
	}

	public void setPath(String path) {
		this.content = path;
	}

	/**
	 * Overwrites title, so a background record's user and a message title cannot both be held.
	 */
	public void setUserId(String userId) {
		this.title = userId;
	}

	public void setSynced(int synced) {
		this.status = synced;
	}
}
