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
public class ChatMessageTest {

    private static ChatMessage post(String sendTime) {
        ChatMessage message = new ChatMessage();
        message.sendTime = sendTime;
        return message;
    }

    @Test
    public void friendCirclePostsSortNewestFirst() {
        ChatMessage early = post("2023-05-01 10:00:00 001"), late = post("2023-05-01 10:00:00 900"),
                mid = post("2023-05-01 10:00:00 500");
        List<ChatMessage> posts = new ArrayList<>(Arrays.asList(early, late, mid));
        Collections.sort(posts);
        assertEquals(Arrays.asList(late, mid, early), posts);
    }

    @Test
    public void timesWithoutMillisecondsCompareBySecond() {
        assertEquals(-1, post("2023-05-02 10:00:00").compareTo(post("2023-05-01 10:00:00 999")));
        assertEquals(1, post("2023-05-01 09:59:59").compareTo(post("2023-05-01 10:00:00 000")));
        assertEquals(0, post("2023-05-01 10:00:00 100").compareTo(post("2023-05-01 10:00:00")));
        assertEquals(0, post(null).compareTo(post("2023-05-01 10:00:00")));
    }

    @Test
    public void collectedTextIsStoredAsATextMessage() {
        assertEquals("<content><TYPE>normal</TYPE><LEVEL>0</LEVEL><MSGID>42</MSGID>"
                + "<STRING><![CDATA[a<b]]></STRING></content>", new ChatMessage().buildXml("a<b", "42"));
    }
}
