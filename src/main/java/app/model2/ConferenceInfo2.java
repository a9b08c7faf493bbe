package app.model2;

import util.StringUtil;
import java.io.Serializable;
import java.util.List;

/**
 * 多人会议室的清单信息，只包含会议室的基本信息。id, 主题，房间成员数，创建者，置顶时间等
 */
public class ConferenceInfo2 implements Serializable{

	/**
	 * Changing this number makes instances serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -7060210544600464481L;
	public String id;
    public String subject;
    public String announceDescription;
    /**
     * Serialization succeeds only if the assigned list and every element in it are serializable;
     * otherwise writing throws NotSerializableException.
     */
    public List<SortableItem> occupants;
    /**
     * These defaults hold for every new instance until a setter or a direct field write replaces
     * them: limit 100, notification and nickname display on (1), pin off (0).
     */
    public int roomOccLimit = 100;
    public int toTop = 0;
    /**
     * Starts as "" rather than null, as do lastMsgTime and note; nickname, chatBg and admin start
     * as null.
     */
    public String settingTime = "";
    public int hasNotification = 1;
    public int saveToContacts = 0;
    public String nickname ;
    public int showNickname = 1;
    public String chatBg;
    public int isAdmin = 0; // 是否是管理员
    public String lastMsgTime = ""; // 最后一条消息的时间
    public int isUsed = 1;
    public int displayType = 1; // 显示类型
    
    public int unread; // 未读消息数
    
    public String admin;
    
    public String note = ""; // 备注

    public int flags = 0;

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param isAdmin the isAdmin to set
     */
    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    /**
     * @param isUsed the isUsed to set
     */
    public void setIsUsed(int isUsed) {
        this.isUsed = isUsed;
    }

    /**
     * @param lastMsgTime the lastMsgTime to set
     */
    public void setLastMsgTime(String lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    public void setFlags(int flags) {
		this.flags = flags;
	}

	/**
     * @param nickname the nickname to set
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * @param occupants the occupants to set
     */
    public void setOccupants(List<SortableItem> occupants) {
        // Stores the caller's list itself, so later changes by either side show through
        // getOccupants.
        this.occupants = occupants;
    }

    /**
     * @param roomOccLimit the roomOccLimit to set
     */
    public void setRoomOccLimit(int roomOccLimit) {
        this.roomOccLimit = roomOccLimit;
    }

    /**
     * @param note the note to set
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * @param saveToContacts the saveToContacts to set
     */
    public void setSaveToContacts(int saveToContacts) {
        this.saveToContacts = saveToContacts;
    }

    /**
     * @param settingTime the settingTime to set
     */
    public void setSettingTime(String settingTime) {
        this.settingTime = settingTime;
    }

    /**
     * @param showNickname the showNickname to set
     */
    public void setShowNickname(int showNickname) {
        this.showNickname = showNickname;
    }

    /**
     * @param subject the subject to set
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * @param toTop the toTop to set
     */
    public void setToTop(int toTop) {
        this.toTop = toTop;
    }

    /**
     * @return the admin
     */
    public String getAdmin() {
        return admin;
    }

    /**
     * @return the announceDescription. 返回空字符串而不是空指针。
     */
    public String getAnnounceDescription() {
        // Only this getter substitutes ""; the field stays null, so direct field reads and
        // toString can still show null.
        if (announceDescription != null) {
            return announceDescription;
        }
        return "";
    }

    /**
     * @return the chatBg
     */
    public String getChatBg() {
        return chatBg;
    }

    /**
     * @return the displayType
     */
    public int getDisplayType() {
        return displayType;
    }

    /**
     * @return the hasNotification
     */
    public int getHasNotification() {
        return hasNotification;
    }

    public int getUnread() {
    	return unread;
    }

    /**
     * @return the id
     */
    public String getId() {
        // Returns the stored id passed through StringUtil.getPathHead, so it can differ from the
        // public field and from the id that toString prints. Compare ids taken the same way.
        return StringUtil.getPathHead(id);
    }

    /**
     * @return the isAdmin
     */
    public int getIsAdmin() {
        return isAdmin;
    }

    /**
     * @return the isUsed
     */
    public int getIsUsed() {
        return isUsed;
    }

    /**
     * @return the lastMsgTime
     */
    public String getLastMsgTime() {
        return lastMsgTime;
    }

    /**
     * @return the flags
     */
    public int getFlags() {
    	return flags;
    }

    /**
     * @return the nickname. 返回空字符串而不是空指针。
     */
    public String getNickname() {
        // Unlike subject and announceDescription, the value is also trimmed, so "  Ann " comes
        // back as "Ann".
        return (nickname == null) ? "" : nickname.trim();
    }

    /**
     * @return the occupants
     */
    public List<SortableItem> getOccupants() {
        return occupants;
    }

    /**
     * @return the roomOccLimit
     */
    public int getRoomOccLimit() {
        return roomOccLimit;
    }

    /**
     * @return the note
     */
    public String getNote() {
        // There is no null guard here: after setNote(null) this returns null, even though the
        // field starts as "".
        return note;
    }

    /**
     * @return the saveToContacts
     */
    public int getSaveToContacts() {
        return saveToContacts;
    }

    /**
     * @return the settingTime
     */
    public String getSettingTime() {
        return settingTime;
    }

    /**
     * @return the showNickname
     */
    public int getShowNickname() {
        return showNickname;
    }

    /**
     * @return the subject. 返回空字符串而不是空指针。
     */
    public String getSubject() {
        if (subject != null) {
            return subject;
        }
        return "";
    }

    /**
     * @return the toTop
     */
    public int getToTop() {
        return toTop;
    }

    @Override
    public String toString() {
        // The labels announce_description and display_type differ from the field names, and the
        // prefix reads ConferenceInfo. note, unread and flags are not printed.
        return "ConferenceInfo [id=" + id + ", subject=" + subject + ", announce_description="
                + announceDescription + ", occupants=" + occupants + ", roomOccLimit="
                + roomOccLimit + ", toTop=" + toTop + ", settingTime=" + settingTime
                + ", hasNotification=" + hasNotification + ", saveToContacts=" + saveToContacts
                + ", nickname=" + nickname + ", showNickname=" + showNickname
                + ", chatBg=" + chatBg + ", isAdmin=" + isAdmin + ", lastMsgTime="
                + lastMsgTime + ", isUsed=" + isUsed + ", display_type="
                + displayType + ", admin=" + admin + "]";
    }

    /**
     * @param admin the admin to set
     */
    public void setAdmin(String admin) {
        this.admin = admin;
    }

    /**
     * @param announceDescription the announceDescription to set
     */
    public void setAnnounceDescription(String announceDescription) {
        this.announceDescription = announceDescription;
    }

    /**
     * @param chatBg
     *            the chatBg to set
     */
    public void setChatBg(String chatBg) {
        this.chatBg = chatBg;
    }

    /**
     * @param displayType
     *            the displayType to set
     */
    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    /**
     * @param hasNotification
     *            the hasNotification to set
     */
    public void setHasNotification(int hasNotification) {
        this.hasNotification = hasNotification;
    }

    public void setUnread(int unread) {
		this.unread = unread;
	}

	/*
	 * The names the group screens use: the member limit is roomOccLimit, the notification switch
	 * hasNotification, the top switch toTop, the own nickname nickname and the role isAdmin.
	 */
	public int joinState;

	public int getJoinState() {
		return joinState;
	}

	public void setJoinState(int joinState) {
		this.joinState = joinState;
	}

	public int getIsMember() {
		return isUsed;
	}

	public int getIsNotification() {
		return hasNotification;
	}

	public void setIsNotification(int isNotification) {
		this.hasNotification = isNotification;
	}

	public int getIsTop() {
		return toTop;
	}

	public void setIsTop(int isTop) {
		this.toTop = isTop;
	}

	public int getMemberLimit() {
		return roomOccLimit;
	}

	public int getRoomLimit() {
		return roomOccLimit;
	}

	public String getNickName() {
		return nickname;
	}

	public int getRole() {
		return isAdmin;
	}
}
