package app.util;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

/** Text replacement that keeps the spans of the rest of the text. */
public class SpanTextUtil {
	public static CharSequence replaceText(CharSequence text, String target, String replacement) {
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		int i = TextUtils.indexOf(sb, target);
		while (i >= 0) {
			sb.replace(i, i + target.length(), replacement);
			i = TextUtils.indexOf(sb, target, i + replacement.length());
		}
		return sb;
	}
}
