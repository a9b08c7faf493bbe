/*
 * Turns a link with any scheme into a map of its query parameters, handling a url parameter
 * specially so that a nested link survives whole. parseQuery relies on toUrl to swap the scheme
 * for http so that java.net.URL accepts it, and it returns an empty map for null, blank or
 * unparsable input.
 */
package app.dialog;

import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class UrlParser {
    public static Map<String,String> parseQuery(String s) {
        Map<String,String> ret = new LinkedHashMap<String,String>();
        URL url = toUrl(s);
        if(url == null) {
            return ret;
        }
        try {
            String query = url.getQuery();
            if(query == null) {
                return ret;
            }
            // everything after "url=" is taken as one value, even if it contains '&'
            int urlPos = ("&" + query).indexOf("&url=");
            if(urlPos >= 0) {
                ret.put("url", URLDecoder.decode(query.substring(urlPos+4),"UTF-8"));
                query = query.substring(0,urlPos);
            }
            if (query.length() > 0) {
                for (String param : query.split("&")) {
                    int pos = param.indexOf("=");
                    // Skips pairs with an empty key, an empty value or no '=' at all; URLDecoder
                    // also turns '+' into a space.
                    if (pos > 0 && pos < param.length() - 1) {
                        String key = URLDecoder.decode(param.substring(0, pos),"UTF-8");
                        String value = URLDecoder.decode(param.substring(pos + 1),"UTF-8");
                        ret.put(key, value);
                    }
                }
            }
        } catch(Exception e) {
            // A malformed percent escape throws here; the map keeps whatever was added before the
            // failure.
            e.printStackTrace();
        }
        return ret;
    }
    // replaces any scheme with "http" so java.net.URL can parse custom schemes
    public static URL toUrl(String s) {
        if(s == null || s.length() == 0) {
            return null;
        }
        if(s.contains("://")) {
            try {
                s = s.substring(s.indexOf("://"));
                return new URL("http"+s);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
