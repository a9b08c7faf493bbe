/*
 * Wraps one label string that is set through the public field and read through getLabel.
 */
package app.model2;

public class LabelHolder {
	public String label;

	public LabelHolder() {
	}

	public String getLabel() {
		return this.label;
	}
}
