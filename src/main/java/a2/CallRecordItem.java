package a2;

/**
 * The other side of a logged SIP call: d() 1 when its number was a one-time (dynamic) number, g()
 * the number, i() the user name.
 */
public class CallRecordItem {

    public int dynamic;
    public String number;
    public String user;

    public int d() {
        return dynamic;
    }

    public String g() {
        return number;
    }

    public String i() {
        return user;
    }
}
