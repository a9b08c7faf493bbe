/*
 * Holds one public label string, with a getter but no setter.
 */
package app.model2;

public class LabelHolder2 {

    /**
     * 标签名称
     */
    public String label;

    public String getLabel() {
        return label;
    }

}
