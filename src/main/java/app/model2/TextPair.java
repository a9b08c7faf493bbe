/*
 * Holds one serializable key and value pair of strings; setPlaceholder takes an int and stores
 * nothing.
 */
package app.model2;

import java.io.Serializable;

public class TextPair implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 字段<br/>
	 */
	public String key;
	/**
	 * 字段值<br/>
	 */
	public String value;
	
	public String getKey() {
		return key;
	}
	public String getValue() {
		return value;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public void setPlaceholder(int placeholder) {
	}

}
