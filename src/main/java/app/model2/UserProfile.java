/*
 * Holds one user's profile as serializable public fields, and also serves as a friend-circle
 * comment or praise record whose values sit in the profile fields. The comment accessors at the
 * end return those same fields under comment names, so one value can appear under several names.
 * fromName, toName and sex are the only fields that the comment part adds.
 */
package app.model2;

import java.io.Serializable;

public class UserProfile implements Serializable {

	/**
	 * A fixed id stops Java serialization from deriving one from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 用户id<br/>
	 */
	public Integer userId;

	/**
	 * 用户别名<br/>
	 */
	public String nickname = "";

	/**
	 * 用户生日<br/>
	 */
	public String birthday = "";

	/**
	 * 用户性别<br/>
	 */
	public String gender;

	/**
	 * 用户所在城市<br/>
	 */
	public String city = "";

	/**
	 * 用户电话号码<br/>
	 */
	public String phone = "";

	/**
	 * 用户邮箱地址<br/>
	 */
	public String email = "";

	/**
	 * 等级<br/>
	 */
	public int level = 1;

	/**
	 * 个人签名<br/>
	 */
	public String bio = "";

	/**
	 * 用户头像链接<br/>
	 */
	public String avatarUrl = "";

	/**
	 * 位置信息<br/>
	 */
	public String location = "";

	/**
	 * 家乡<br/>
	 */
	public String hometown = "";

	/**
	 * 状态<br/>
	 */
	public int status = 1;

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getHometown() {
		return hometown;
	}

	public String getEmail() {
		return email;
	}

	public String getBio() {
		return bio;
	}

	/**
	 * Null until setGender runs, unlike most other profile strings, which start empty.
	 */
	public String getGender() {
		return gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getCity() {
		return city;
	}

	public String getNickname() {
		return nickname;
	}

	/**
	 * Boxes the int level, so this never returns null.
	 */
	public Integer getLevel() {
		return level;
	}

	public String getLocation() {
		return location;
	}

	public String getPhone() {
		return phone;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * May return null because userId is an Integer with no default, and unboxing that null into an
	 * int throws NullPointerException.
	 */
	public Integer getUserId() {
		return userId;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	/**
	 * Stores nothing; no tag is kept.
	 */
	public void setTag(String tag) {
	}

	/**
	 * Stores nothing; no remark is kept.
	 */
	public void setRemark(String remark) {
	}

	/*
	 * A friend-circle comment or praise is kept in a UserProfile the way FriendCircleDao stores it:
	 * the kind (1 comment, 0 praise) in userId, the text in birthday, the time in city, the
	 * commenter's account in phone, the comment id in nickname, the account answered in email, the
	 * post id in gender and the client id in hometown.
	 */
	public String fromName;

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String toName;

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	/**
	 * Separate from gender, which a comment record uses for the post id.
	 */
	public String sex;

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * Returns userId, so the kind is null until setUserId runs.
	 */
	public Integer getType() {
		return userId;
	}

	public String getContent() {
		return birthday;
	}

	/**
	 * Writes birthday, so a record used as a comment loses any birthday it held.
	 */
	public void setContent(String content) {
		this.birthday = content;
	}

	/**
	 * getCommentId, getReplyId and getReply all read nickname, so one setNickname call changes all
	 * three.
	 */
	public String getCommentId() {
		return nickname;
	}

	public String getReplyId() {
		return nickname;
	}

	public String getReply() {
		return nickname;
	}

	/**
	 * getFromJid, getCommenter and getSenderId all return phone.
	 */
	public String getFromJid() {
		return phone;
	}

	public String getCommenter() {
		return phone;
	}

	public String getSenderId() {
		return phone;
	}

	/**
	 * getToJid and getReceiverId both return email.
	 */
	public String getToJid() {
		return email;
	}

	public String getReceiverId() {
		return email;
	}

	/**
	 * Returns gender, the field that holds the post id for a comment.
	 */
	public String getFriendCircleId() {
		return gender;
	}

	/**
	 * Returns fromName, which setFromName and setSenderName both write.
	 */
	public String getFirstName() {
		return fromName;
	}

	public void setSenderName(String senderName) {
		this.fromName = senderName;
	}

	/**
	 * Writes the same field as setToName, so getToName returns it.
	 */
	public void setReceiverName(String receiverName) {
		this.toName = receiverName;
	}
}
