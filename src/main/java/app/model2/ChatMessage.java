/*
 * Holds one chat message as public fields with accessors, and also serves as a friend-circle post:
 * most post accessors read and write the same chat fields under other names, so one value can
 * appear under three or four names. compareTo orders messages by sendTime with the latest first.
 * buildXml builds a text message body in XML from its two arguments alone. Instances are
 * serializable under a fixed version id.
 */
package app.model2;

import util.DateUtil;
import util.StringUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The natural order puts later sendTime first and gives 0 for distinct messages with equal times,
 * while equals is not overridden and so compares identity.
 */
public class ChatMessage implements Serializable, Comparable<ChatMessage> {

    /**
     * A fixed id stops Java serialization from computing one from the class shape, so adding a
     * field does not by itself make older serialized messages unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 消息ID<br/>
     */
    public String messageId;

    /**
     * 接收者列表<br/>
     */
    public List<String> receivers;

    /**
     * Only setAtUsers writes it; getAtUsers reads it and, for posts, so does getFileLocalNames.
     */
    public List<String> atUsers;

    /**
     * setReaders, setMediaUrls and setImagePaths all write this one field, so whichever runs last
     * wins; getReaders, getFileNames and getMediaUrls all read it.
     */
    public List<String> readers;

    /**
     * 发送者名字<br/>
     */
    public String senderName;

    /**
     * 群名字<br/>
     */
    public String groupName;

    /**
     * 等级 <br/>
     */
    public int level = 1;

    /**
     * 用户信息<br/>
     */
    public List<UserProfile> users;

    /**
     * 发送消息的用户的头像<br/>
     */
    public String senderAvatar;

    /**
     * 消息时间戳<br/>
     */
    public String sendTime;

    /**
     *消息类型<br/>
     */
    public int type = 1;

    /**
     * 消息内容<br/>
     */
    public String content = "";
    /**
     * 媒体文件地址<br/>
     */
    public String mediaUrl;

    /**
     * 缩略图<br/>
     */
    public String thumbnail;

    /**
     * 位置信息<br/>
     */
    public String location;
    /**
     * 是否已读<br/>
     */
    public boolean read = false;

    /**
     * 性别<br/>
     */
    public String gender = "男";
    /**
     * 是否已删除<br/>
     */
    public boolean deleted = false;
    /**
     * 回复id<br/>
     */
    public String reply;

    /**
     * The same list is returned by getFileTypes and getMediaTypes, and setMediaTypes overwrites
     * it.
     */
    public void setReceivers(List<String> receivers) {
        this.receivers = receivers;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    /**
     * getGroupType returns this same value.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * For a post this is the visibility scope, so getOpenArea and getScope return what is set
     * here.
     */
    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    /**
     * setSubtitle writes this same field, and getPlace and getGroupInfo read it, so a subtitle and
     * a group name cannot both be held.
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * setSendState writes the same field, so giving a post a send state replaces the default level
     * of 1.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * For a post this is its id: getUuid, getFriendCircleId and getPostId all return it.
     */
    public void setReply(String reply) {
        this.reply = reply;
    }

    /**
     * For a post this list holds its comments and likes, which getComments and getReverts return.
     */
    public void setUsers(List<UserProfile> users) {
        this.users = users;
    }

    /**
     * Reads none of this message's fields. TYPE is always normal and LEVEL always 0. Only the
     * content text passes through StringUtil.wrapCdata; messageID is written exactly as given.
     */
    public String buildXml(String content, String messageID) {
        StringBuilder sb = new StringBuilder();
        sb.append("<").append("content").append(">");
        sb.append("<").append("TYPE").append(">").append("normal").append("</").append("TYPE").append(">");
        sb.append("<").append("LEVEL").append(">").append(0).append("</").append("LEVEL").append(">");
        sb.append("<").append("MSGID").append(">").append(messageID).append("</").append("MSGID").append(">");
        sb.append("<").append("STRING").append(">").append(StringUtil.wrapCdata(content)).append("</").append("STRING").append(">");
        sb.append("</").append("content").append(">");
        String ret = sb.toString();
        sb.setLength(0);
        return ret;
    }

    /**
     * Returns 1 when this message is earlier than another and -1 when it is later, so sorting puts
     * the latest first. Returns 0 when either time is null or both parse to the same instant.
     */
    @Override
    public int compareTo(ChatMessage another) {
        if (getSendTime() != null && another.getSendTime() != null) {
            String timeLong1, timeLong2;
            String simpleDateFormat = null;
            // Two 23-character times are parsed with milliseconds, so two times that differ only
            // in their last three digits still sort apart.
            if (getSendTime().length() == another.getSendTime().length() && getSendTime().length() == 23) {
                timeLong1 = getSendTime();
                timeLong2 = another.getSendTime();
                simpleDateFormat = "yyyy-MM-dd HH:mm:ss SSS";
            } else {
                // Any other pair is cut to its first 19 characters and parsed with a null pattern,
                // so each time must be at least 19 characters long or substring throws. For
                // example, a 23-character time set against a 19-character one is compared only to
                // the second, and two times in the same second return 0.
                timeLong1 = getSendTime().substring(0, 19);
                timeLong2 = another.getSendTime().substring(0, 19);
            }
            Date historyTime = DateUtil.parseDateWithPattern(timeLong1, simpleDateFormat);
            Date newTime = DateUtil.parseDateWithPattern(timeLong2, simpleDateFormat);
            if (historyTime.before(newTime)) {
                return 1;
            } else if (newTime.before(historyTime)) {
                return -1;
            }
        }
        return 0;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public String getSendTime() {
        return sendTime;
    }

    public List<String> getAtUsers() {
        return atUsers;
    }

    public List<String> getReaders() {
        return readers;
    }

    public List<String> getReceivers() {
        return receivers;
    }

    public String getContent() {
        return content;
    }

    public String getGender() {
        return gender;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public int getType() {
        return type;
    }

    public String getLocation() {
        return location;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getLevel() {
        return level;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public String getReply() {
        return reply;
    }

    public List<UserProfile> getUsers() {
        return users;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * Stores nothing; no retry count is kept on this object.
     */
    public void setRetry(int retry) {
    }

    /**
     * Writes groupName rather than a field of its own.
     */
    public void setSubtitle(String subMsg) {
        this.groupName = subMsg;
    }

    public void setAtUsers(List<String> atUsers) {
        this.atUsers = atUsers;
    }

    public void setReaders(List<String> readers) {
        this.readers = readers;
    }

    /**
     * Stores nothing.
     */
    public void setSortOrder(int sortOrder) {
    }

    /**
     * Stores nothing; no expiry is kept.
     */
    public void setExpireTime(long expireTime) {
    }

    /*
     * The names the friend-circle upload reads the post by: id (reply), author jid (messageId),
     * visibility (senderName), place (groupName), visible groups (thumbnail), group type (type)
     * and mentioned members (location).
     */
    public String getUuid() {
        return reply;
    }

    public String getSender() {
        return messageId;
    }

    public String getOpenArea() {
        return senderName;
    }

    public String getPlace() {
        return groupName;
    }

    public String getGroups() {
        return thumbnail;
    }

    public int getGroupType() {
        return type;
    }

    public String getRemind() {
        return location;
    }

    /*
     * A friend-circle post under the names the friend-circle screens use, on the fields FriendCircleDao
     * fills: the publisher's account is messageId, the scope senderName, the group info groupName, the
     * send state level, the mentions location, the post id reply, the comments users, the server file
     * paths readers, the local paths atUsers and the file types receivers.
     */
    public int commentCount;

    /**
     * commentCount and likeCount are fields of their own, not aliases of chat fields, so each new
     * message starts them at 0.
     */
    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int likeCount;

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * Separate from senderName, so setting one leaves the other unchanged.
     */
    public String nickName;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /** The sender's sex, the gender field under the name the friend-circle screens use. */
    public String getSex() {
        return gender;
    }

    public void setSex(String sex) {
        this.gender = sex;
    }

    /**
     * Separate from thumbnail, which the post getters read as the visible groups.
     */
    public String videoThumbnail;

    public String getVideoThumbnail() {
        return videoThumbnail;
    }

    public void setVideoThumbnail(String videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }

    /**
     * getPublisher, getUserJid, getSenderId, getSender and getMessageId all return messageId, so
     * one setMessageId call changes all five.
     */
    public String getPublisher() {
        return messageId;
    }

    public String getUserJid() {
        return messageId;
    }

    public String getSenderId() {
        return messageId;
    }

    public String getScope() {
        return senderName;
    }

    public String getGroupInfo() {
        return groupName;
    }

    public String getMentionInfo() {
        return location;
    }

    public String getMentions() {
        return location;
    }

    public String getFriendCircleId() {
        return reply;
    }

    /**
     * Returns sendTime, so posts sort by publish time through compareTo.
     */
    public String getPublishTime() {
        return sendTime;
    }

    public int getSendState() {
        return level;
    }

    public void setSendState(int sendState) {
        this.level = sendState;
    }

    public List<UserProfile> getComments() {
        return users;
    }

    /**
     * getFileNames and getMediaUrls return the same list object, so a change made through one
     * shows through the other.
     */
    public List<String> getFileNames() {
        return readers;
    }

    public List<String> getMediaUrls() {
        return readers;
    }

    public void setMediaUrls(List<String> mediaUrls) {
        this.readers = mediaUrls;
    }

    public void setImagePaths(List<String> imagePaths) {
        this.readers = imagePaths;
    }

    public List<String> getFileLocalNames() {
        return atUsers;
    }

    /**
     * Both return receivers, the list that setReceivers and setMediaTypes write.
     */
    public List<String> getFileTypes() {
        return receivers;
    }

    public List<String> getMediaTypes() {
        return receivers;
    }

    public void setMediaTypes(List<String> mediaTypes) {
        this.receivers = mediaTypes;
    }

    /*
     * The post's id (the friend-circle id) and its likes/comments.
     */
    public String getPostId() {
        return reply;
    }

    public List<UserProfile> getReverts() {
        return users;
    }
}
