/*
 * Holds a named entry with a key, a code, a status and a count, and is Serializable.
 */
package app.model2;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class's shape.
 */
public class KeyedEntry implements Serializable {

	public String name;
	public String key;
	public String code;
	public int status;
	public int count;

	public KeyedEntry() {}

	public String getCode() {
		return this.code;
	}

	public String getName() {
		return this.name;
	}

	public String getKey() {
		return this.key;
	}

	public int getCount() {
		return this.count;
	}

	public int getStatus() {
		return this.status;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Sets every field except key, which stays null until setKey is called.
	 */
	public KeyedEntry(String name, String code, int status, int count) {
		this.name = name;
		this.code = code;
		this.status = status;
		this.count = count;
	}
}
