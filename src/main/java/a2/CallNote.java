package a2;

import java.io.Serializable;

/** The user's note on a number of the call log: b() the note, c() the number, e() its id. */
public class CallNote implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String note;
    public String number;

    public String b() {
        return note;
    }

    public String c() {
        return number;
    }

    public String e() {
        return id;
    }

    public void g(String note) {
        this.note = note;
    }

    public void h(String number) {
        this.number = number;
    }

    public void j(String id) {
        this.id = id;
    }
}
