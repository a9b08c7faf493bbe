/*
 * Holds one mutable long, so a value can be set and read through a shared object.
 */
package app.model2;

public class LongValue {

	public long value;

	public LongValue() {}

	public long getValue() {
		return this.value;
	}

	public void setValue(long value) {
		this.value = value;
	}
}
