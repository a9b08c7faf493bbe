package record;

/** A SIP call record's result codes (0-3 outgoing calls, 300-302 incoming calls). */
public class SipCallRecord {

    public enum Status {
        SipCallRecordStatusCallOutAccept_0(0),
        SipCallRecordStatusCallOutSelfCancel_1(1),
        SipCallRecordStatusCallOutReject_2(2),
        SipCallRecordStatusCallOutNotAccept_3(3),
        SipCallRecordStatusCallInAccept_300(300),
        SipCallRecordStatusCallInRemotCancel_301(301),
        SipCallRecordStatusCallInReject_302(302);

        private final int code;

        Status(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public int getValue() {
            return code;
        }
    }
}
