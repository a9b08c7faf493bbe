/*
 * Holds one account's directory card and passes it between components as a Parcelable.
 * writeToParcel and the Parcel constructor walk the same fixed field order, with selranoId written
 * and read twice, and CREATOR delegates to that constructor. Many getters after the parcel code
 * expose stored fields under directory names, so one stored field backs several views; for
 * example, hobby serves as the job title and headType serves every avatar getter. profession,
 * hometown and the SIP, service code, country code and account fields are not parcelled, so after
 * a round trip they come back as null or 0.
 */
package com.raltarel.civetphone.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class VCardInfo implements Parcelable {
	public String jid;
	public String organization;
	public String organizationUnit;
	public String introduction;
	public String firstName;
	public String nickname;
	public String sex;
	public String area;
	public String contactMobile;
	public String contactEmail;
	public String superNotesEmail;
	public int points;
	/**
	 * Written and read twice in the parcel, and the second read is the value that remains.
	 */
	public String selranoId;
	/**
	 * Parcelled as an int; no code here reads it as anything other than a number.
	 */
	public int isVip = 0;
	/**
	 * Raw image bytes, written with writeByteArray and rebuilt with createByteArray.
	 */
	public byte[] headImage;
	/**
	 * Also returned as the avatar url by getAvatar, getAvatarUrl, getAvatarPath, getHeadUrl,
	 * getHead_url and m, and written by setAvatar.
	 */
	public String headType;
	public int hasPtt;
	public String signature;
	public String birthday;
	public String profession;
	public String country;
	public String website;
	public String company;
	public String hometown;
	public String school;
	public String jobStatus;
	public String hobby;
	public String address;

	public VCardInfo() {

	}

	public String getSignature() {
		return signature;
	}

	public String getOrganizationUnitName() {
		return organizationUnit;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setSelranoId(String selranoId) {
		this.selranoId = selranoId;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public void setContactEmail(String contactemail) {
		this.contactEmail = contactemail;
	}
	public void setContactMobile(String contactmobile) {
		this.contactMobile = contactmobile;
	}
	public void setProfession(String profession) {
		this.profession = profession;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public void setFirstName(String firstname) {
		this.firstName = firstname;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	public void setHometown(String hometown) {
		this.hometown = hometown;
	}
	public void setHasPtt(int has_ptt) {
		this.hasPtt = has_ptt;
	}
	public void setHeadImage(byte[] headImage) {
		this.headImage = headImage;
	}
	public void setHeadType(String headType) {
		this.headType = headType;
	}
	public void setSchool(String school) {
		this.school = school;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public void setJid(String jid) {
		this.jid = jid;
	}
	public void setJobStatus(String jobstatus) {
		this.jobStatus = jobstatus;
	}
	public void setHobby(String hobby) {
		this.hobby = hobby;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setNickname(String nick_name) {
		this.nickname = nick_name;
	}
	public void setOrganization(String organization) {
		this.organization = organization;
	}
	public void setOrganizationUnit(String organizationunit) {
		this.organizationUnit = organizationunit;
	}
	public void setPoints(int points) {
		this.points = points;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setCompany(String companyname) {
		this.company = companyname;
	}
	public void setSuperNotesEmail(String superNotesEmail) {
		this.superNotesEmail = superNotesEmail;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getArea() {
		return area;
	}

	public void setIsVip(int isVip) {
		this.isVip = isVip;
	}

	public String getSelranoId() {
		return selranoId;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getContactEmail() {
		return contactEmail;
	}

	public String getContactMobile() {
		return contactMobile;
	}

	public String getProfession() {
		return profession;
	}

	public String getCountry() {
		return country;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getWebsite() {
		return website;
	}

	public String getHometown() {
		return hometown;
	}

	public int getHasPtt() {
		return hasPtt;
	}

	public byte[] getHeadImage() {
		return headImage;
	}

	public String getHeadType() {
		return headType;
	}

	public String getSchool() {
		return school;
	}

	public String getIntroduction() {
		return introduction;
	}

	public int getIsVip() {
		return isVip;
	}

	public String getJid() {
		return jid;
	}

	public String getJobStatus() {
		return jobStatus;
	}

	public String getHobby() {
		return hobby;
	}

	public String getAddress() {
		return address;
	}

	public String getNickname() {
		return nickname;
	}

	public String getOrganization() {
		return organization;
	}

	public String getOrganizationUnit() {
		return organizationUnit;
	}

	public String getSex() {
		return sex;
	}

	public String getCompany() {
		return company;
	}

	public String getSuperNotesEmail() {
		return superNotesEmail;
	}


	@Override
	public String toString() {
		// Prints the head image bytes in full through Arrays.toString, and omits headType,
		// signature, birthday and several other fields.
		return "{ VCardInfo [JID=" + jid + ", organization=" + organization
				+ ", organizationunit=" + organizationUnit + ", introduction=" + introduction
				+ ", firstname=" + firstName + ", nickname=" + nickname
				+ ", sex=" + sex + ", area=" + area + ", contactmobile="
				+ contactMobile + ", contactemail=" + contactEmail
				+ ", supernotesemail=" + superNotesEmail + ", points=" + points
				+ ", selranoId=" + selranoId + ", is_vip=" + isVip + ", headBinval="
				+ Arrays.toString(headImage) + ", country=" + country + ", hasPtt=" + hasPtt + ", jobStatus=" 
				+ jobStatus + "] }";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must match the Parcel constructor read for read. profession and hometown are not
		// written, so they never cross a parcel.
		dest.writeString(jid);
		dest.writeString(organization);
		dest.writeString(organizationUnit);
		dest.writeString(introduction);
		dest.writeString(firstName);
		dest.writeString(nickname);
		dest.writeString(sex);
		dest.writeString(area);
		dest.writeString(contactMobile);
		dest.writeString(contactEmail);
		dest.writeString(superNotesEmail);
		dest.writeInt(points);
		// selranoId occurs twice in the layout, here and after headImage. Both writes and both reads
		// must be kept or removed together, or every later field shifts by one.
		dest.writeString(selranoId);
		dest.writeInt(isVip);
		dest.writeString(headType);
		// writeByteArray accepts a null array, and createByteArray reads it back as null.
		dest.writeByteArray(headImage);
		dest.writeString(selranoId);
		dest.writeInt(hasPtt);
		dest.writeString(signature);
		dest.writeString(birthday);
		dest.writeString(hobby);
		dest.writeString(website);
		dest.writeString(company);
		dest.writeString(jobStatus);
		dest.writeString(school);
		dest.writeString(address);
		dest.writeString(country);
	}
	public static final Parcelable.Creator<VCardInfo> CREATOR = new Parcelable.Creator<VCardInfo>(){

		@Override
		public VCardInfo createFromParcel(Parcel source) {
			return new VCardInfo(source);
		}

		@Override
		public VCardInfo[] newArray(int size) {
			return new VCardInfo[size];
		}
	};

	/**
	 * Mirrors writeToParcel exactly. Any new field must be added at the same position in both, and
	 * profession and hometown always stay null in a card built here.
	 */
	public VCardInfo(Parcel source){
		jid = source.readString();
		organization = source.readString();
		organizationUnit = source.readString();
		introduction = source.readString();
		firstName = source.readString();
		nickname = source.readString();
		sex = source.readString();
		area = source.readString();
		contactMobile = source.readString();
		contactEmail = source.readString();
		superNotesEmail = source.readString();
		points = source.readInt();
		selranoId = source.readString();
		isVip = source.readInt();
		headType = source.readString();
		headImage = source.createByteArray();
		// This second read consumes the second selranoId write and overwrites the first value with
		// it.
		selranoId = source.readString();
		hasPtt = source.readInt();
		signature = source.readString();
		birthday = source.readString();
		hobby = source.readString();
		website = source.readString();
		company = source.readString();
		jobStatus = source.readString();
		school = source.readString();
		address = source.readString();
		country = source.readString();
	}

	/*
	 * The directory names the screens read the card under. They sit on the stored fields the way
	 * VCardDao keeps them: the name is firstName, the department organizationUnit, the job title
	 * hobby ("title"), the class birthday ("class"), the grade website ("grade"), the sub
	 * organisation company ("suborg"), the hire date school ("hiredate"), the cost code profession
	 * ("cost_code"), the grade department hometown ("grade_depart"), the work status jobStatus,
	 * the mobile contactMobile, the e-mail contactEmail, the mail-system address superNotesEmail,
	 * the avatar headType ("head_url"), the remark and alternative name introduction and the
	 * self-description signature. The SIP line fields come only from the server's card.
	 */
	public String sipAccount;
	/**
	 * These fields, through account, are outside the parcel layout and reset after a round trip.
	 */
	public String sipPassword;
	public String sipIp;
	public String sipPort;
	public String sipNumber;
	public int sipLevel;
	public String serviceCode;
	public String countryCode;
	public String account;

	/**
	 * setName, getName and getFullName share firstName with setFirstName and getFirstName.
	 */
	public String getName() { return firstName; }
	public void setName(String name) { this.firstName = name; }
	public String getFullName() { return firstName; }
	public String getNickName() { return nickname; }
	public String getAlias() { return nickname; }
	/**
	 * Uses nickname when it holds text; otherwise firstName, and a null firstName gives an empty
	 * result, so this never returns null.
	 */
	public String getDisplayName() {
		if (nickname != null && nickname.length() > 0) {
			return nickname;
		}
		return firstName == null ? "" : firstName;
	}
	public String getAltName() { return introduction; }
	/**
	 * Returns an empty result rather than null when introduction is missing; getGender below does
	 * the same for sex.
	 */
	public String getRemark() { return introduction == null ? "" : introduction; }
	public String getDetail() { return introduction; }
	public String getProfileInfo() { return signature; }
	public String getGender() { return sex == null ? "" : sex; }
	public String getDepartment() { return organizationUnit; }
	/**
	 * These directory getters read fields named for other data, so writing hobby, birthday,
	 * website, company, school, profession or hometown changes what they return.
	 */
	public String getJobTitle() { return hobby; }
	public String getClassName() { return birthday; }
	public String getGrade() { return website; }
	public String getSubOrg() { return company; }
	public String getHireDate() { return school; }
	public String getCostCode() { return profession; }
	public String getGradeDepart() { return hometown; }
	public String getStatus() { return jobStatus; }
	public String getDistrict() { return country; }
	public String getFromCountry() { return country; }
	public String getSelranoNo() { return selranoId; }
	public String getSuperNotes() { return superNotesEmail; }
	public String getFoxEmail() { return superNotesEmail; }
	public String getEmail() { return contactEmail; }
	/** Adds an address to the card's e-mail list (comma separated). */
	public void addEmail(String email) {
		// Null or empty input is ignored. Otherwise the address is appended after a comma, so
		// "a@x" then "b@y" gives "a@x,b@y"; duplicates are not checked.
		if (email == null || email.length() == 0) {
			return;
		}
		contactEmail = contactEmail == null || contactEmail.length() == 0 ? email : contactEmail + "," + email;
	}
	public String getPhone() { return contactMobile; }
	public String getCellphone() { return contactMobile; }
	public String getTel() { return contactMobile; }
	public void setPhone(String phone) { this.contactMobile = phone; }
	/** How many numbers the card's mobile field holds (comma separated). */
	public int getPhoneCount() {
		// Counts the non-blank entries between commas: "123, ,456" gives 2, "123,," gives 1, and
		// null or blank text gives 0.
		if (contactMobile == null || contactMobile.trim().length() == 0) {
			return 0;
		}
		int count = 0;
		// split drops trailing empty pieces, and the trim check skips blank pieces inside the
		// list.
		for (String number : contactMobile.split(",")) {
			if (number.trim().length() > 0) {
				count++;
			}
		}
		return count;
	}
	/**
	 * setAvatar and every avatar getter share headType, so setting the avatar also changes
	 * getHeadType.
	 */
	public String getAvatar() { return headType; }
	public void setAvatar(String avatar) { this.headType = avatar; }
	public String getAvatarUrl() { return headType; }
	public String getAvatarPath() { return headType; }
	public String getHeadUrl() { return headType; }
	public String getHead_url() { return headType; }
	public String getSipAccount() { return sipAccount; }
	public void setSipAccount(String sipAccount) { this.sipAccount = sipAccount; }
	public String getSipPassword() { return sipPassword; }
	public void setSipPassword(String sipPassword) { this.sipPassword = sipPassword; }
	public String getSipIp() { return sipIp; }
	public void setSipIp(String sipIp) { this.sipIp = sipIp; }
	public String getSipPort() { return sipPort; }
	public void setSipPort(String sipPort) { this.sipPort = sipPort; }
	public String getSipNumber() { return sipNumber; }
	public void setSipNumber(String sipNumber) { this.sipNumber = sipNumber; }
	public int getSipLevel() { return sipLevel; }
	public void setSipLevel(int sipLevel) { this.sipLevel = sipLevel; }
	public String getServiceCode() { return serviceCode; }
	public void setServiceCode(String serviceCode) { this.serviceCode = serviceCode; }
	public String getCountryCode() { return countryCode; }
	public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
	public String getAccount() { return account; }
	public void setAccount(String account) { this.account = account; }
	/* the names of the SIP record screen */
	public String h() { return getDisplayName(); }
	public String m() { return headType; }
	public String q() { return sipNumber; }

	/**
	 * Writes the field that getDepartment, getOrganizationUnit and getOrganizationUnitName all
	 * read.
	 */
	public void setDepartment(String department) {
		this.organizationUnit = department;
	}

	/**
	 * Same field as setNickname; getNickName, getAlias, getNickname and getDisplayName all read
	 * it.
	 */
	public void setNickName(String nickName) {
		this.nickname = nickName;
	}
}
