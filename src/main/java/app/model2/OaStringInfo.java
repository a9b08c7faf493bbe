/*
 * Holds an id, a name and a string value, each with a plain getter and setter.
 */
package app.model2;

public class OaStringInfo{
	public String value;
	public String name;
	public String id;
	public OaStringInfo() {
	}
	public String getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(String id) {
		this.id = id;
	}
}
