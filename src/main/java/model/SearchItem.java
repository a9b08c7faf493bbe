package model;

import java.util.LinkedHashMap;
import java.util.Map;

import app.model2.ContactsTele;

/** A user found by the directory search: name, account, phone, department and company. */
public class SearchItem {

	public String jid;
	public String name;
	public String nickName;
	public String phone;
	public String department;
	public String company;
	public String address;
	/** The e-mail addresses by kind (e.g. "work"). */
	public Map<String, String> emails = new LinkedHashMap<String, String>();

	public SearchItem() {
	}

	public SearchItem(ContactsTele contact) {
		this.jid = contact.getSelranoNo();
		this.name = contact.getPName();
		this.nickName = contact.getPName();
		this.phone = contact.telephone;
		this.department = contact.getDepartment();
		this.company = contact.getBusinessGroup();
		if (contact.getEmail() != null && contact.getEmail().length() > 0) {
			emails.put("work", contact.getEmail());
		}
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Map<String, String> getEmails() {
		return emails;
	}

	public int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return name;
	}
}
