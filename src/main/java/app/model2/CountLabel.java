/*
 * Pairs a mutable int count with a label string; count starts at 0 and label at null.
 */
package app.model2;

public class CountLabel {

    public int count;

    public String label;


    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
