package model;

/**
 * A region of the delivery address directory (province, city or district): its code and name,
 * the parent region's code, its level and the factory flag.
 */
public class DirectoryAddress {
	public int id;
	public String code;
	public String name;
	public String parentCode;
	public int level;
	public String factory;

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDistrictCode() {
		return code;
	}

	public void setDistrictCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDistrictName() {
		return name;
	}

	public void setDistrictName(String name) {
		this.name = name;
	}

	public String getParentCode() {
		return parentCode;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	public int getDistrictType() {
		return level;
	}

	public void setDistrictType(int level) {
		this.level = level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getFactoryFlag() {
		return factory;
	}

	public void setFactoryFlag(String factory) {
		this.factory = factory;
	}

	public void setFactory(String factory) {
		this.factory = factory;
	}
}
