/*
 * Holds one module's id, name, version number, description, address and enabled flag. It is
 * Serializable with a fixed serialVersionUID, so stored copies stay readable as long as the fields
 * stay compatible.
 */
package app.model2;

import java.io.Serializable;

public class ModuleInfo implements Serializable{

	/**
	 * Changing this value makes earlier serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 6369199135667456950L;
	public int id;
	public String name;
	public int version;
	public String description;
	public String url;
	public boolean enabled;
	
	public ModuleInfo() {
		super();
	}


	public int getVersion() {
		return version;
	}


	public String getDescription() {
		return description;
	}


	public String getName() {
		return name;
	}


	public int getId() {
		return id;
	}


	public String getUrl() {
		return url;
	}


	public boolean isEnabled() {
		return enabled;
	}


	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}


	public void setVersion(int version) {
		this.version = version;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public void setName(String name) {
		this.name = name;
	}


	public void setId(int id) {
		this.id = id;
	}


	public void setUrl(String url) {
		this.url = url;
	}

	/** The version name: both the local package info and the update service's reply keep it in url (name holds the download address). */
	public String getVersionName() {
		// Reads the same field that getUrl returns.
		return url;
	}
}
