/*
 * Holds the reply to a meeting request as public fields with plain accessors: a result string, the
 * meeting id and a list of jids.
 */
package app.model2;

import java.io.Serializable;
import java.util.List;

public class MeetingResult implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String result;
    public String meetingId ;
    public List<String> jids;

    public List<String> getJids() {
        return jids;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public String getResult() {
        return result;
    }

    /**
     * The list reference is stored and returned as given, so later changes to it show through
     * getJids.
     */
    public void setJids(List<String> jids) {
        this.jids = jids;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "[MettingResult : result : " + result +
                ", MettingID : " + meetingId + ", jids : " + jids + "]";
    }

}
