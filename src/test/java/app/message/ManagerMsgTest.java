package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManagerMsgTest {

    @Test
    public void knownActionBecomesAManagerMessage() {
        ManagerMsg msg = ManagerMsg.parse("resetpwd", null);
        assertEquals(ManagerMsg.ManagerAction.resetpwd, msg.getAction());
        assertEquals(BaseMsg.MsgType.manager, msg.getType());
    }

    @Test
    public void unknownOrMissingActionGivesNoMessage() {
        assertNull(ManagerMsg.parse("reboot", null));
        assertNull(ManagerMsg.parse(null, null));
    }
}
