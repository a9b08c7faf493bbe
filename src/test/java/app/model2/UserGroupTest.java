package app.model2;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserGroupTest {

    @Test
    public void groupsSortByNameAndAGroupWithoutListCountsNoMembers() {
        UserGroup friends = new UserGroup("friends"), blocked = new UserGroup("Blocked", null), colleagues = new UserGroup("colleagues");
        List<UserGroup> groups = new ArrayList<>(Arrays.asList(friends, blocked, colleagues));
        Collections.sort(groups);
        assertEquals(Arrays.asList(blocked, colleagues, friends), groups);
        assertEquals(0, blocked.getUserCount());
    }
}
