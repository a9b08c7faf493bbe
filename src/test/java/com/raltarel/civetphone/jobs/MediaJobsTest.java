package com.raltarel.civetphone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.widget.EditText;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.MoreFunctionActivity;
import com.raltarel.civetphone.app.ui.NFCActivity;
import com.raltarel.civetphone.app.ui.ScanNFCActivity;
import com.raltarel.civetphone.app.ui.WriteNFCActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


/** The media jobs: camera and video, pickers and viewers, QR codes, NFC, music, downloads, documents. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceNfcTags.Connection.class, DeviceNfcTags.Content.class})
public class MediaJobsTest {

    static final String JUNO = "11703", JUNO_PASSWORD = "Civet11703";

    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.close();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Job 8: from the more functions page's NFC entry, Juno writes a text to a tag held to the
     * phone (an empty text is refused and nothing is written), then reads the same tag: the NFC
     * page shows the write's outcome and then the tag's text.
     */
    @Test
    public void nfcTagWrittenAndRead() {
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true); // the phone has NFC
        host.signIn(JUNO, JUNO_PASSWORD);
        MoreFunctionActivity more = host.start(MoreFunctionActivity.class, new Intent(host.app, MoreFunctionActivity.class));
        more.findViewById(R.id.rl_nfc).performClick();
        NFCActivity nfc = host.followOver(more, NFCActivity.class);
        android.nfc.Tag tag = DeviceNfcTags.tag(new byte[] {4, 17, 3, 1}, new NdefMessage(NdefRecord.createUri("https://example.com/old")));

        nfc.findViewById(R.id.nfc_write).performClick();
        WriteNFCActivity write = host.followOver(nfc, WriteNFCActivity.class);
        host.newIntent(write, DeviceNfcTags.discovered(tag));
        assertEquals("写入信息不能为空，请输入！", ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());
        ((EditText) write.findViewById(R.id.et_write)).setText("Gate 7 badge");
        host.newIntent(write, DeviceNfcTags.discovered(tag));
        assertTrue(write.isFinishing());
        host.returned(write);
        assertEquals("写入成功", text(nfc, R.id.nfc_result));

        nfc.findViewById(R.id.nfc_read).performClick();
        ScanNFCActivity scan = host.followOver(nfc, ScanNFCActivity.class);
        host.newIntent(scan, DeviceNfcTags.discovered(tag));
        assertTrue(scan.isFinishing());
        host.returned(scan);
        assertEquals("Gate 7 badge", text(nfc, R.id.nfc_result));
    }
}
