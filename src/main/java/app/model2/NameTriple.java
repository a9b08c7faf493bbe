/*
 * Holds three strings named first, second and third, each null until its setter runs, with a
 * getter and a setter for each.
 */
package app.model2;

public class NameTriple {

    public String first;
    public String second;
    public String third;

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }

    public String getThird() {
        return third;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setThird(String third) {
        this.third = third;
    }
}
