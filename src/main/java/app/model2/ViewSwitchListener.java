/*
 * Holds a name string and a value string, each null until it is set through its setter or public
 * field.
 */
package app.model2;

public class ViewSwitchListener {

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
