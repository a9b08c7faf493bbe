package store;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.model2.ConferenceParticipant;
import app.model2.PhoneConference;
import app.store.PhoneConferenceManager;
import util.StringUtil;

/** The stored phone meetings and their members (phoneConference / participant, see PhoneConferenceManager). */
public class MeetingDao {

    public static MeetingDao instance;
    public Context context;

    public MeetingDao(Context context) {
        this.context = context;
    }

    public static synchronized MeetingDao getInstance(Context context) {
        if (instance == null) {
            instance = new MeetingDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public PhoneConferenceManager meetings() {
        return PhoneConferenceManager.getInstance(context);
    }

    /** The meeting's members (an empty list when none are stored). */
    public List<ConferenceParticipant> getParticipants(String meetingId) {
        List<ConferenceParticipant> list = meetings().findParticipants(meetingId);
        return list == null ? new ArrayList<ConferenceParticipant>() : list;
    }

    /** The jids of the meeting's members. */
    public List<String> getMemberJids(String meetingId) {
        List<String> jids = new ArrayList<String>();
        List<String> numbers = meetings().findParticipantSelranoNos(meetingId);
        if (numbers != null) {
            for (String number : numbers) {
                jids.add(StringUtil.addDefaultDomain(number));
            }
        }
        return jids;
    }

    /** Stores a started meeting and its members. */
    public int saveConference(String meetingId, PhoneConference conference) {
        return meetings().insertPhoneConference(meetingId, conference);
    }
}
