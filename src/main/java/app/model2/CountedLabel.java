/*
 * Pairs an int count with a label string in a serializable form. There is no index field, so no
 * index can be read back.
 */
package app.model2;

import java.io.Serializable;

public class CountedLabel implements Serializable {

    /**
     * Fixed stream id; previously serialized instances read back only while this value stays the
     * same.
     */
    private static final long serialVersionUID = 5047333547250876356L;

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

    // 不保存该值
    public void setIndex(int index) {
    }
}
