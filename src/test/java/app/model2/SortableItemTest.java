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
public class SortableItemTest {

    private static SortableItem member(String jid, String sortKey) {
        SortableItem item = new SortableItem();
        item.setId(jid);
        item.setSortKey(sortKey);
        return item;
    }

    @Test
    public void roomMembersSortBySortKeyIgnoringCase() {
        SortableItem zoe = member("zoe@civet", "zoe"), al = member("al@civet", "Al"), bob = member("bob@civet", "bob");
        List<SortableItem> members = new ArrayList<>(Arrays.asList(zoe, al, bob));
        Collections.sort(members);
        assertEquals(Arrays.asList(al, bob, zoe), members);
        assertEquals(0, member("x", "AL").compareTo(member("y", "al")));
    }
}
