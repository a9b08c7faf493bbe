package model;

/**
 * A phone contact that matches a search: its name and number.
 */
public class ContactMatchDetail {
	public String name;
	public String number;

	public ContactMatchDetail(String name, String number) {
		this.name = name;
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}
}
