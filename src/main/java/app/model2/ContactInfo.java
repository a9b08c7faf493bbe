/*
 * Holds a contact's nickname, phone, remark, avatar and profile details such as organization,
 * email and sex, and exposes the nickname through NicknameProvider. Several methods are alias
 * pairs over one field: getMobile and setMobile use phone, and getAlias, getNickName and
 * getNickname all read nickname.
 */
package app.model2;

import app.provider.NicknameProvider;

public class ContactInfo implements NicknameProvider {
	public String nickname;
	public String phone;
	/**
	 * remark starts as an empty string, while the other String fields start as null.
	 */
	public String remark = "";
	public String avatarUrl;
	public String getPhone() {
		return phone;
	}

	public String getAlias() {
		return nickname;
	}

	public String getRemark() {
		return remark;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	/**
	 * This is the interface method; it returns the same value as getAlias and getNickName.
	 */
	@Override
	public String getNickname() {
		return this.nickname;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Empty; it changes no field.
	 */
	public void refresh(String extra) {}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String jid;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String organization;

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String organizationUnit;

	public String getOrganizationUnit() {
		return organizationUnit;
	}

	public void setOrganizationUnit(String organizationUnit) {
		this.organizationUnit = organizationUnit;
	}

	public String desc;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String firstName;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String sex;

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String area;

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String email;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String emailHome;

	public String getEmailHome() {
		return emailHome;
	}

	public void setEmailHome(String emailHome) {
		this.emailHome = emailHome;
	}

	public String getMobile() {
		return phone;
	}

	/**
	 * Shares phone with setPhone, so whichever runs last is kept.
	 */
	public void setMobile(String mobile) {
		this.phone = mobile;
	}

	public String getNickName() {
		return nickname;
	}

	/**
	 * Writes the field that getNickname returns to NicknameProvider callers.
	 */
	public void setNickName(String nickName) {
		this.nickname = nickName;
	}
}
