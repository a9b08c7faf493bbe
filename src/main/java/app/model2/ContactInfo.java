package app.model2;

import app.provider.NicknameProvider;

public class ContactInfo implements NicknameProvider {
	public String nickname;
	public String phone;
	/**
	 * Starts empty rather than null, unlike the other fields.
	 */
	public String remark = "";
	public String avatarUrl;
	public String getPhone() {
		return phone;
	}

	/**
	 * Returns the same nickname as getNickname, so alias and nickname never differ.
	 */
	public String getAlias() {
		return nickname;
	}

	public String getRemark() {
		return remark;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	@Override
	public String getNickname() {
		return this.nickname;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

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
}
