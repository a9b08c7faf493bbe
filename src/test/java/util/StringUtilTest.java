package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.raltarel.civetphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selrano.config.AppConstant;
import selrano.config.AppConstant.ChatType;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void theJidDecidesWhatKindOfChatItIs() {
        assertEquals(ChatType.conference, StringUtil.getChatType("Team@Conference.civet"));
        assertEquals(ChatType.meeting, StringUtil.getChatType("m1@meeting.civet"));
        assertEquals(ChatType.subscribe, StringUtil.getChatType("public_news@civet"));
        assertEquals(ChatType.brocast, StringUtil.getChatType("BROCAST"));
        assertEquals(ChatType.single, StringUtil.getChatType("al@civet"));
        assertNull(StringUtil.getChatType(" null "));
        assertTrue(StringUtil.isGroupChat("m1@meeting.civet"));
        assertFalse(StringUtil.isConference("m1@meeting.civet"));
    }

    @Test
    public void accountNamesComeFromTheJidsLocalPart() {
        assertEquals("al", StringUtil.getUserPart("al@civet/Smack"));
        assertEquals("al", StringUtil.getUserPart("al"));
        assertEquals("news", StringUtil.getSubscribeName("public_news@civet"));
        assertEquals("public_news@" + AppConstant.xmppServerName, StringUtil.toPublicId("news", AppConstant.xmppServerName));
        assertEquals("al@" + AppConstant.xmppServerName, StringUtil.normalizeJid("AL"));
        assertEquals("1", StringUtil.getLastPathSegment("test/2/1"));
        assertEquals("test", StringUtil.getPathHead("test/2/1"));
    }

    @Test
    public void chatListShowsSecretMessagesHiddenAndTextShortened() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("[" + context.getString(R.string.encrypt_message) + "]", StringUtil.describeContent(
                "<content><TYPE>normal</TYPE><security-time>30</security-time><MSGKEY>k</MSGKEY><STRING>secret</STRING></content>", context));
        assertEquals("[" + context.getString(R.string.image) + "]", StringUtil.describeContent(
                "<content><TYPE>image</TYPE><LEVEL>0</LEVEL></content>", context));
        assertEquals("123456789012345678901234567890", StringUtil.describeContent(
                "<content><TYPE>normal</TYPE><LEVEL>0</LEVEL><STRING>1234567890123456789012345678901234567890</STRING></content>", context));
    }

    @Test
    public void unsetValuesAreBlank() {
        assertTrue(StringUtil.isBlank(" null "));
        assertTrue(StringUtil.isBlank("undefined"));
        assertTrue(StringUtil.isBlank(StringUtil.selectPrompt));
        assertFalse(StringUtil.hasValue(null));
        assertTrue(StringUtil.hasValue("0"));
    }
}
