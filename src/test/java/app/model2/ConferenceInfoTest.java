package app.model2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConferenceInfoTest {

    private static ConferenceInfo meeting(int recordId, String conferenceId, String updateTime) {
        ConferenceInfo info = new ConferenceInfo();
        info.setRecordId(recordId);
        info.setPhoneConferenceId(conferenceId);
        info.setUpdateTime(updateTime);
        return info;
    }

    @Test
    public void meetingsSortByLatestUpdateFirst() {
        ConferenceInfo old = meeting(1, "c1", "2023-05-01 09:00:00"), latest = meeting(2, "c2", "2023-05-02 08:00:00"),
                mid = meeting(3, "c3", "2023-05-01 18:30:00");
        List<ConferenceInfo> meetings = new ArrayList<>(Arrays.asList(old, latest, mid));
        Collections.sort(meetings);
        assertEquals(Arrays.asList(latest, mid, old), meetings);
    }

    @Test
    public void sameRowOrSameConferenceIsTheSameMeeting() {
        assertTrue(meeting(1, null, "t1").equals(meeting(1, null, "t1")));
        assertTrue(meeting(1, "c1", "t1").equals(meeting(2, "c1", "t2")));
        assertFalse(meeting(1, null, "t1").equals(meeting(1, null, "t2")));
        assertFalse(meeting(1, "c1", "t1").equals(null));
    }
}
