/*
 * Records one conference history entry: the conference object, its id, title, member count,
 * status, related conference ids and an update time. The update time both orders entries and helps
 * match them. compareTo sorts by updateTime as text, latest first. equals treats two entries as
 * the same when their record id and update time agree, or when their conference ids agree.
 * hashCode is a constant so that hashed collections stay consistent with that equals.
 */
package app.model2;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * 储存会议信息及会议状态
 */
public class ConferenceInfo implements Serializable, Comparable<ConferenceInfo> {

    /**
     * setRelatedInfo, setMeeting, setConference and setPhoneConference all write this field;
     * getRelatedInfo and getConference read it.
     */
    public PhoneConference relatedInfo;
    public String phoneConferenceId;

    /**
     * 更新时间
     */
    public String updateTime = "";

    /**
     * 当前会议处于的状态
     */
    public String status = "0";

    /**
     * 关联会议的会议标识。
     */
    public String relatedConfIds = "";
    /**
     * 会议标题。
     */
    public String title;

    /**
     * 会议人数。
     */
    public int count;

    /***
     * 会议在数据库中的记录id
     */
    public int recordId;

    /**
     * Compares the other entry's updateTime to this one's, so the latest comes first. The
     * comparison is character by character, so times order as times only when they share one
     * fixed-width format. A null updateTime on either side throws, although the field starts as an
     * empty string.
     */
    @Override
    public int compareTo(@NonNull ConferenceInfo info) {
        return info.getUpdateTime().compareTo(this.getUpdateTime());
    }

    public int getCount() {
        return count;
    }

    public PhoneConference getRelatedInfo() {
        return relatedInfo;
    }

    public String getPhoneConferenceId() {
        return phoneConferenceId;
    }

    public String getRelatedConfIds() {
        return relatedConfIds;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setRelatedInfo(PhoneConference relatedInfo) {
        this.relatedInfo = relatedInfo;
    }

    public void setMeeting(PhoneConference meeting) {
        this.relatedInfo = meeting;
    }

    public void setPhoneConferenceId(String phoneConferenceId) {
        this.phoneConferenceId = phoneConferenceId;
    }

    public void setRelatedConfIds(String relatedConfIds) {
        this.relatedConfIds = relatedConfIds;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    /**
     * If the first rule fails, both phoneConferenceIds must be non-null and equal, so entries with
     * different record ids still match through a shared conference id.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ConferenceInfo)) {
            return false;
        }
        // First rule: the same record id and equal non-null update times. For example, two entries
        // with recordId 5 and the same time are equal even if their conference ids differ.
        if (this.recordId == ((ConferenceInfo) o).recordId &&
                updateTime != null && updateTime.equals(((ConferenceInfo) o).getUpdateTime())) {
            return true;
        } else
            return getPhoneConferenceId() != null && ((ConferenceInfo) o).getPhoneConferenceId() != null
                    && getPhoneConferenceId().equals(((ConferenceInfo) o).getPhoneConferenceId());
    }

    /**
     * equals may match on recordId with updateTime or on phoneConferenceId alone, so no field is
     * shared by every pair of equal records; a constant keeps equal records in the same bucket.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * The log text labels the fields as phoneconferenceId, _id and relatePhoneConfIds rather than
     * by their field names.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[ phoneconferenceId").append(" = ").append(phoneConferenceId).append(" , ");
        sb.append("status").append(" = ").append(status).append(" , ");
        sb.append("title").append(" = ").append(title).append(" , ");
        sb.append("updateTime").append(" = ").append(updateTime).append(" , ");
        sb.append("count").append(" = ").append(count).append(" , ");
        sb.append("_id").append(" = ").append(recordId).append(" , ");
        sb.append("relatePhoneConfIds").append(" = ").append(relatedConfIds).append("]");
        return sb.toString();
    }

    /*
     * The meeting history screens' names: the meeting is relatedInfo, its id phoneConferenceId, the
     * name title and the time updateTime.
     */
    public PhoneConference getConference() {
        return relatedInfo;
    }

    public void setConference(PhoneConference conference) {
        this.relatedInfo = conference;
    }

    public void setPhoneConference(PhoneConference conference) {
        this.relatedInfo = conference;
    }

    /**
     * getId and getName read phoneConferenceId and title, so setId and setPhoneConferenceId
     * overwrite each other, as do setName and setTitle.
     */
    public String getId() {
        return phoneConferenceId;
    }

    public String getName() {
        return title;
    }

    public void setName(String name) {
        this.title = name;
    }

    /**
     * getTime and setTime share updateTime with compareTo and equals, so changing the time can
     * move an entry in a sorted list or change which entries count as equal.
     */
    public String getTime() {
        return updateTime;
    }

    public void setTime(String time) {
        this.updateTime = time;
    }

    public void setId(String id) {
        this.phoneConferenceId = id;
    }
}
