package a2;

import java.io.Serializable;

/**
 * One SIP call of the call log (table sip_call_record): the other side's number and user, when it
 * began and ended, how long it lasted, how it ended (record.SipCallRecord.Status) and its
 * direction. getId() is its key in the log.
 */
public class CallRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String number;
    public String user;
    public String startTime;
    public String endTime;
    public int duration;
    public int result;
    public int callType;
    public boolean outgoing;

    public String getId() {
        return id;
    }
}
