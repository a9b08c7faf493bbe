/*
 * Holds a label, a string value and an int size, each changed through its own setter. size starts
 * at 0 and the two strings start null. There is no getter for an index, because none is kept.
 */
package app.model2;

/**
 * 记录带标签和值的信息
 */
public class LabeledValue {

    public String label;

    public String value;

    public int size;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public int getSize() {
        return size;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setSize(int size) {
        this.size = size;
    }

    // 不保存该值
    public void setIndex(int index) {
    }
}
