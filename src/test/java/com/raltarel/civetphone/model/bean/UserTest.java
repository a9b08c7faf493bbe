package com.raltarel.civetphone.model.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    private static User user(String jid, String group) {
        User user = new User();
        user.jid = jid;
        user.groupName = group;
        return user;
    }

    @Test
    public void contactsSortByGroupIgnoringCase() {
        User a = user("a@civet", "friends"), b = user("b@civet", "Colleagues"), c = user("c@civet", "Friends");
        List<User> users = new ArrayList<>(Arrays.asList(a, b, c));
        Collections.sort(users);
        assertEquals(Arrays.asList(b, a, c), users);
    }

    @Test
    public void sameJidInAnyCaseIsTheSameUser() {
        assertTrue(user("Al@Civet", "x").equals(user("al@civet", "y")));
        assertFalse(user("al@civet", "x").equals(user("bob@civet", "x")));
    }

    @Test
    public void parcelCarriesWhatTheContactScreensRead() {
        User user = user("al@civet", "Friends");
        user.name = "Al";
        user.from = "both";
        user.status = "online";
        user.available = true;
        user.nameType = 2;
        user.sortType = 3;
        user.avatar = "Ally";
        user.remark = "http://h/al.png";
        Parcel parcel = Parcel.obtain();
        user.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        User copy = User.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("al@civet", copy.jid);
        assertEquals("Al", copy.name);
        assertEquals("both", copy.from);
        assertEquals("online", copy.status);
        assertTrue(copy.available);
        assertEquals("Friends", copy.groupName);
        assertEquals(2, copy.nameType);
        assertEquals(3, copy.sortType);
        assertEquals("Ally", copy.avatar);
        assertEquals("http://h/al.png", copy.remark);
    }
}
