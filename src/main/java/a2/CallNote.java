package a2;

import java.io.Serializable;

/** The user's note on a number of the call log: getNote() the note, getNumber() the number, getId() its id. */
public class CallNote implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String note;
    public String number;

    public String getNote() {
        return note;
    }

    public String getNumber() {
        return number;
    }

    public String getId() {
        return id;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setId(String id) {
        this.id = id;
    }
}
