package app.model2;

/**
 * Holds a minimum, maximum and current value. All three start at 0, and nothing here keeps current
 * between min and max.
 */
public class Counters {

    public int min;

    public int max;

    public int current = 0;

    public int getMin() {
        return min;
    }

    public int getCurrent() {
        return current;
    }

    public int getMax() {
        return max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setMax(int max) {
        this.max = max;
    }

    /*
     * A code request's answer: the server's code is min (200 when the request went through) and the
     * result current.
     */
    public int getCode() {
        return min;
    }

    public int getResult() {
        return current;
    }
}
