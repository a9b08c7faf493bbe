/*
 * Holds a code, its display label and a count. onSelected and onCanceled are empty and change no
 * field.
 */
package app.model2;

public class CodeLabelInfo {
	public String code;
	public String label;
	public int count;

	public String getLabel() {
		return this.label;
	}

	public int getCount() {
		return this.count;
	}

	public String getCode() {
		return this.code;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void onSelected(String title) {}

	public void onCanceled(String extra) {}

	public void setCount(int count) {
		this.count = count;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
