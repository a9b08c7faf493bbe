package app.xmpp;

import java.util.Arrays;
import java.util.List;

/**
 * Smack's string helpers with the XML unescaping the chat code needs on top. Escaping and Base64
 * are Smack's own.
 */
public class StringUtils {
    private static final List<String> NAMED_ENTITIES = Arrays.asList("lt", "gt", "quot", "apos", "amp");
    private static final String NAMED_CHARACTERS = "<>\"'&";

    public static String escapeForXML(String string) {
        return org.jivesoftware.smack.util.StringUtils.escapeForXML(string);
    }

    public static String encodeBase64(byte[] data) {
        return org.jivesoftware.smack.util.StringUtils.encodeBase64(data);
    }

    public static byte[] decodeBase64(String data) {
        return org.jivesoftware.smack.util.StringUtils.decodeBase64(data);
    }

    /**
     * Reverses escapeForXML: the five predefined entities become their characters again, &amp;amp;
     * last so "&amp;amp;lt;" gives "&amp;lt;". Null stays null.
     */
    public static String unescapeFromXML(String string) {
        if (string == null) {
            return null;
        }
        return string.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    /**
     * As unescapeFromXML, and numeric character references (&amp;#38; or &amp;#x26;) in a nickname
     * become their characters too. One pass, so a decoded "&amp;" never starts another entity.
     */
    public static String unescapeFromXMLForNickName(String string) {
        if (string == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(string.length());
        int i = 0;
        while (i < string.length()) {
            char c = string.charAt(i);
            int end = c == '&' ? string.indexOf(';', i) : -1;
            if (end > i + 1) {
                String entity = string.substring(i + 1, end);
                int index = NAMED_ENTITIES.indexOf(entity);
                if (index >= 0) {
                    out.append(NAMED_CHARACTERS.charAt(index));
                    i = end + 1;
                    continue;
                }
                if (entity.startsWith("#") && entity.length() > 1) {
                    try {
                        boolean hex = entity.charAt(1) == 'x' || entity.charAt(1) == 'X';
                        out.appendCodePoint(Integer.parseInt(entity.substring(hex ? 2 : 1), hex ? 16 : 10));
                        i = end + 1;
                        continue;
                    } catch (IllegalArgumentException e) {
                        // not a character reference: kept as written
                    }
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }
}
