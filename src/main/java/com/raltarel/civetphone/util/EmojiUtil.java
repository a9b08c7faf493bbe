package com.raltarel.civetphone.util;

import android.content.Context;
import android.text.Spannable;

import util.StringUtil;

/** Texts with emoji images; see util.StringUtil. */
public class EmojiUtil extends StringUtil {
	public static Spannable createSpannable(Context context, CharSequence text, int emojiSize, boolean largerEmoji) {
		return buildSpannable(context, text, emojiSize, largerEmoji);
	}

	/** "name reply toName: text" with the names set off. */
	public static Spannable createSpannable(Context context, CharSequence name, CharSequence toName, CharSequence text, int emojiSize, boolean largerEmoji) {
		return buildReplyText(context, name, toName, text, emojiSize, largerEmoji);
	}

	/** Stored text (XML-escaped) as shown. */
	public static String normalize(String text) {
		return unescape(text);
	}

	public static String buildUserId(String name, String domain) {
		return buildJid(name, domain);
	}
}
