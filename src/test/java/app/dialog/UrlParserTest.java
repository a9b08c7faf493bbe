package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlParserTest {

    @Test
    public void appLinkParametersAreDecodedAndEmptyOnesDropped() {
        Map<String, String> query = UrlParser.parseQuery(
                "civet://attendance?schema=https&domainUrl=a.civet%2Fcard&needFace=1&empty=&=v");
        assertEquals("https", query.get("schema"));
        assertEquals("a.civet/card", query.get("domainUrl"));
        assertEquals("1", query.get("needFace"));
        assertEquals(3, query.size());
    }

    @Test
    public void everythingAfterUrlIsOneValue() {
        Map<String, String> query = UrlParser.parseQuery("civet://open?a=1&url=http%3A%2F%2Fx%3Fp%3D1&b=2");
        assertEquals("http://x?p=1&b=2", query.get("url"));
        assertEquals("1", query.get("a"));
        assertEquals(2, query.size());
    }

    @Test
    public void textWithoutSchemeHasNoParameters() {
        assertTrue(UrlParser.parseQuery("attendance?schema=https").isEmpty());
        assertTrue(UrlParser.parseQuery(null).isEmpty());
    }
}
