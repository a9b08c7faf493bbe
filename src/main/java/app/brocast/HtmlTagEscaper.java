/*
 * Escapes '<' characters that do not open a whitelisted formatting tag, so markup that is not on
 * the list shows as text while the listed tags stay live. escapeDisallowedTags applies the default
 * whitelist with "&lt;", and escapeTags accepts any list and replacement string.
 */
package app.brocast;

import java.util.ArrayList;
import java.util.Locale;

public class HtmlTagEscaper {

	/**
	 * Entries must be lowercase, because the attribute check below lowercases only the tag text.
	 */
	public static final String[] allowedTags = new String[] { "cem", "br",
			"a", "p", "div", "h1", "h2", "h3", "h4", "h5", "h6", "strong", "b",
			"em", "cite", "dfn", "i", "big", "small", "font", "blockquote",
			"tt", "u", "sup", "sub" };

	public static String escapeDisallowedTags(String html) {
		return escapeTags(html, allowedTags, "&lt;");
	}

	/**
	 * The input is split after each '>', and the text after a chunk's last '<' is the tag. A
	 * permitted tag keeps that '<' and escapes earlier ones: "1<2<b>" gives "1&lt;2<b>". Otherwise
	 * every '<' in the chunk is replaced. '>' is never changed.
	 */
	public static String escapeTags(String html, String[] permittedTags,
			String replacement) {
		ArrayList<String> substrings = new ArrayList<String>();
		StringBuilder buffer = new StringBuilder();
		boolean allowedTag;
		int startab = 0;
		int start = 0;
		// Cutting after each '>' gives, for example, "a<b>c" as "a<b>" followed by the remainder
		// "c".
		while ((start = html.indexOf(">", startab)) != -1) {
			substrings.add(html.substring(startab, start + 1));
			startab = start + 1;
		}
		if (startab != html.length()) {
			substrings.add(html.substring(startab, html.length()));
		}
		for (String substring : substrings) {
			int lastLessThanPosition = substring.lastIndexOf("<");
			if (lastLessThanPosition != -1) {
				allowedTag = false;
				String tag;
				// The tag is empty when '<' is the chunk's last character or the chunk has no
				// closing '>'. An empty tag matches nothing, so the trailing "x<" has every '<'
				// escaped.
				if (lastLessThanPosition != substring.length() - 1
						&& substring.endsWith(">")) {
					tag = substring.substring(lastLessThanPosition+1, substring.length() - 1);
				} else {
					tag = "";
				}
				for (String permittedTag : permittedTags) {
					// Accepts "b", "/b", "b/", or a tag starting with "b " that has attributes,
					// such as "a href=...". Locale.ENGLISH keeps the lowercasing from depending on
					// the device locale.
					if (tag.equalsIgnoreCase(permittedTag)
							|| tag.equalsIgnoreCase("/" + permittedTag)
							|| tag.equalsIgnoreCase(permittedTag + "/")
							|| tag.toLowerCase(Locale.ENGLISH).indexOf(
									permittedTag + " ") == 0) {
						allowedTag = true;
						break;
					}
				}
				if (allowedTag) {
					buffer.append(replaceRange(substring, "<", replacement, 0,
							lastLessThanPosition));
				} else {
					buffer.append(substring.replaceAll("<", replacement));
				}
			} else {
				buffer.append(substring);
			}
		}
		return buffer.toString();
	}

	/**
	 * Negative bounds are clamped to 0, but an end past the text length still throws. pattern is
	 * used as a regular expression, and replacement as a regex replacement string.
	 */
	public static String replaceRange(String text, String pattern,
			String replacement, int start, int end) {
		String result;
		if (start < 0) {
			start = 0;
		}
		if (end < 0) {
			end = 0;
		}
		String substring = text.substring(start, end);
		substring = substring.replaceAll(pattern, replacement);
		result = text.substring(0, start) + substring
				+ text.substring(end, text.length());
		return result;
	}

}
