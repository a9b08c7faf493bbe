package a2;

/**
 * The other side of a logged SIP call: getDynamic() 1 when its number was a one-time (dynamic) number, getNumber()
 * the number, getUser() the user name.
 */
public class CallRecordItem {

    public int dynamic;
    public String number;
    public String user;

    public int getDynamic() {
        return dynamic;
    }

    public String getNumber() {
        return number;
    }

    public String getUser() {
        return user;
    }
}
