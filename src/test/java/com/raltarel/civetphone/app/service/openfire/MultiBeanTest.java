package com.raltarel.civetphone.app.service.openfire;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultiBeanTest {

    @Test
    public void groupCommandReachesTheServiceWhole() {
        MultiBean bean = new MultiBean(MultiBean.GroupAction.addParticipant, "team@conference.civet");
        bean.nickName = "Al";
        bean.roomName = "Team";
        bean.roomAnnouncement = "hello";
        bean.limit = 50;
        bean.useJid = "al@civet";
        bean.status = 1;
        bean.members.addAll(Arrays.asList("bob@civet", "eve@civet"));
        bean.extraInfo = "bob@civet";
        Parcel parcel = Parcel.obtain();
        bean.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MultiBean copy = MultiBean.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(MultiBean.GroupAction.addParticipant, copy.getAction());
        assertEquals("team@conference.civet", copy.roomId);
        assertEquals("Al", copy.nickName);
        assertEquals("Team", copy.roomName);
        assertEquals("hello", copy.roomAnnouncement);
        assertEquals(50, copy.limit);
        assertEquals("al@civet", copy.useJid);
        assertEquals(1, copy.status);
        assertEquals(Arrays.asList("bob@civet", "eve@civet"), copy.members);
        assertEquals("bob@civet", copy.extraInfo);
    }
}
