package app.model2;

import java.io.Serializable;

/**
 * One KEY/VALUE record of a channel payment notice.
 */
public class TitledValue implements Serializable {

	private static final long serialVersionUID = 1L;
	public String name;
	public String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
