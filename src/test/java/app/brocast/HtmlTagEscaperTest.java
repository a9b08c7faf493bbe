package app.brocast;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlTagEscaperTest {

    @Test
    public void formattingTagsStayAndOthersAreShownAsText() {
        assertEquals("<b>hi</b><br/>&lt;script>x&lt;/script><a href=\"u\">u</a>",
                HtmlTagEscaper.escapeDisallowedTags("<b>hi</b><br/><script>x</script><a href=\"u\">u</a>"));
    }

    @Test
    public void strayLessThanSignsBeforeATagAreEscaped() {
        assertEquals("1&lt;2<B>3</B> 4&lt;5", HtmlTagEscaper.escapeDisallowedTags("1<2<B>3</B> 4<5"));
    }

    @Test
    public void aLessThanSignAndAWordAtTheEndAreShownAsText() {
        assertEquals("Scroll &lt;up", HtmlTagEscaper.escapeDisallowedTags("Scroll <up"));
    }
}
