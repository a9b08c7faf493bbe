package app.roster;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteExtensionTest {

    @Test
    public void friendRequestNamesHowTheContactWasFound() {
        InviteExtension extension = new InviteExtension();
        extension.setSource(InviteExtension.InviteSource.QRCOOE);
        assertEquals("<x xmlns=\"invite:x:addWay\">QRCOOE</x>", extension.toXML());
    }
}
