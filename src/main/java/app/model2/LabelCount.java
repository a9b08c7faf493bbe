/*
 * Pairs a label string with an int count, both mutable; count starts at 0 and label at null. No
 * index is stored anywhere in the object.
 */
package app.model2;

public class LabelCount {

    public int count;

    public String label;


    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }


    public void setLabel(String label) {
        this.label = label;
    }


    public void setCount(int count) {
        this.count = count;
    }


    // 不保存该值
    public void setIndex(int index) {
    }
}
