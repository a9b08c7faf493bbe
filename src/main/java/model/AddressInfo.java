package model;

import java.io.Serializable;

/**
 * A delivery address of the user: the store's address id, receiver and phone, the region parts
 * (province/region, city, county/district, street) and the default flag (1 = default). The store
 * API's names and the address table's names fill the same fields.
 */
public class AddressInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public String addressId;
	public String receiver;
	public String phone;
	public String postCode;
	public String province;
	public String city;
	public String county;
	public String street;
	public int isDefault;

	public void setId(int id) {
		this.id = id;
	}

	public String getId() {
		return addressId;
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getUserName() {
		return receiver;
	}

	public void setUserName(String userName) {
		this.receiver = userName;
	}

	public String getRecipient() {
		return receiver;
	}

	public String getReceiverName() {
		return receiver;
	}

	public String getPhone() {
		return phone;
	}

	public void setTelephone(String telephone) {
		this.phone = telephone;
	}

	public String getPhoneNum() {
		return phone;
	}

	public void setPhoneNum(String phoneNum) {
		this.phone = phoneNum;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setRegion(String region) {
		this.province = region;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getDistrict() {
		return county;
	}

	public void setDistrict(String district) {
		this.county = district;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getDetail() {
		return street;
	}

	public int getDefaultFlag() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	public int getInitFlag() {
		return isDefault;
	}

	public void setInitFlag(int initFlag) {
		this.isDefault = initFlag;
	}
}
