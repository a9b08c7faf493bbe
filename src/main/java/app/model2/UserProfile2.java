/*
 * Carries a user's profile as twenty-four public String fields, each with one getter and one
 * setter that read or write it directly. Every field starts null, and no method trims, validates
 * or converts a value, so callers see null for any field never set.
 */
package app.model2;

/**
 * Implements no interface, so unlike Contacts it cannot be written with Java serialization as it
 * stands.
 */
public class UserProfile2 {
	public String job;
	/**
	 * All values, dates and numbers included, are kept as Strings; birthday is not parsed, so its
	 * format is whatever the caller stored.
	 */
	public String birthday ;
	public String idCard;
	public String hobby;
	public String degree;
	public String qq;
	public String nationality;
	public String website;
	public String origin;
	public String marital;
	public String address;
	public String url;
	public String postCode;
	public String fax;
	public String email;
	public String remark;
	public String title;
	public String company;
	public String name ;
	public String surname ;
	public  String extension ;
	public String gender ;
	public String village;
	/**
	 * mobile, like extension and fax, is a String, so leading zeros and a plus prefix are kept
	 * unchanged.
	 */
	public String mobile ;

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setMarital(String marital) {
		this.marital = marital;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public void setVillage(String village) {
		this.village = village;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}
	/**
	 * Returns name alone; surname is a separate field with its own getter, and nothing joins the
	 * two.
	 */
	public String getName() {
		return name;
	}



	public String getDegree() {
		return degree;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getSurname() {
		return surname;
	}

	public String getNationality() {
		return nationality;
	}

	public String getEmail() {
		return email;
	}

	public String getMobile() {
		return mobile;
	}

	public String getGender() {
		return gender;
	}

	public String getMarital() {
		return marital;
	}

	public String getWebsite() {
		return website;
	}

	public String getFax() {
		return fax;
	}

	public String getAddress() {
		return address;
	}

	public String getOrigin() {
		return origin;
	}

	public String getJob() {
		return job;
	}

	public String getUrl() {
		return url;
	}

	public String getHobby() {
		return hobby;
	}

	public String getCompany() {
		return company;
	}

	public String getExtension() { return extension; }

	public String getPostCode() {
		return postCode;
	}

	public String getVillage() {
		return village;
	}

	public String getRemark() {
		return remark;
	}

	public String getQq() {
		return qq;
	}

	public String getTitle() {
		return title;
	}

	public String getIdCard() {
		return idCard;
	}

	/**
	 * The setters for name and degree sit after the getters; every field still has exactly one
	 * getter and one setter.
	 */
	public void setName(String name) {
		this.name = name;
	}


	public void setDegree(String degree) {
		this.degree = degree;
	}
}
