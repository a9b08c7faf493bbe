package selrano.emoji;

import static org.junit.Assert.assertEquals;

import com.raltarel.civetphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiIndexTest {

    @Test
    public void emojiNameFromMessageTextFindsItsImage() {
        assertEquals(R.drawable.emoji_page2_01, EmojiIndex.getResourceId("微笑</cem>"));
        assertEquals(R.drawable.emoji_page5_06, EmojiIndex.getResourceId("OK"));
        assertEquals(0, EmojiIndex.getResourceId("unknown"));
    }
}
