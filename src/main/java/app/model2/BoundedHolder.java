/*
 * Holds one value of any type together with an int limit that starts at 500.
 */
package app.model2;

public class BoundedHolder<T>{

    public T value;

    public int limit = 500;

    public int getLimit() {
        return limit;
    }

    public T getValue() {
        return value;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
