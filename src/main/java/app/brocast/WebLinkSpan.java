/*
 * Turns message text into a Spannable with emoji and clickable links, and opens a tapped link in
 * WebViewActivity. buildLinkedText prepares the text for HTML parsing, parses it through
 * EmojiHtml, and then swaps each parsed URLSpan for a WebLinkSpan over the same range with the
 * same flags.
 */
package app.brocast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;

import com.raltarel.civetphone.app.ui.WebViewActivity;

import app.util.SpanTextUtil;
import selrano.emoji.EmojiHtml;

public class WebLinkSpan extends ClickableSpan {
	public String url;
	
	
	public WebLinkSpan(String url) {
		super();
		this.url = url;
	}

	/**
	 * &nbsp; must be replaced before each & is swapped for the placeholder; otherwise it would
	 * become %civet_26nbsp; and never match. mask is a Linkify mask, and -1 skips Linkify.
	 */
	public static Spannable buildLinkedText(String src, int mask, int size) {

		// 手动将&nbsp;替换为空格
		src = src.replace("&nbsp;", " ");

		// 先用占位符代替&，转换后再还原
		src = src.replace("&", "%civet_26");

		// Newlines become <br> because HTML parsing would otherwise collapse them into spaces.
		src = src.replace("\n", "<br>");


		src = HtmlTagEscaper.escapeDisallowedTags(src);

		Spanned formattedBody = EmojiHtml.toSpannedWithSize(src, size);

		SpannableString span = new SpannableString(formattedBody);

		// 还原占位符为&
		span = new SpannableString(SpanTextUtil.replaceText(span, "%civet_26", "&"));


		URLSpan[] urls = span.getSpans(0, span.length(), URLSpan.class);
		for (URLSpan urlspan : urls) {
			// The new span copies the start, end and flags of the old one, so it covers exactly
			// the same text; the old span is then removed so a tap finds only one span.
			WebLinkSpan myURLSpan = new WebLinkSpan(urlspan.getURL());
			span.setSpan(myURLSpan, span.getSpanStart(urlspan),
					span.getSpanEnd(urlspan), span.getSpanFlags(urlspan));
			span.removeSpan(urlspan);
		}
		if (mask != -1) {
			// Runs after the swap, so the links Linkify finds remain plain URLSpans.
			Linkify.addLinks(span, mask);
		}

		return span;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
	}

	/**
	 * Opens WebViewActivity with the url under url.key and event_type FriendCircle; NEW_TASK lets
	 * it start from a context that is not an Activity.
	 */
	@Override
	public void onClick(View v){
		final Context context = v.getContext();
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		intent.setClass(context, WebViewActivity.class);
		intent.putExtra("event_type", "FriendCircle");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		bundle.putString("url.key", url);
		intent.putExtras(bundle);



		context.startActivity(intent);
	}

	/** The text with its links (and emoji) made clickable; see buildLinkedText. */

	public static Spannable parse(String src, int mask, int size) {

		return buildLinkedText(src, mask, size);

	}

	public static Spannable buildEmojiText(String src, int mask, int size) {

		return buildLinkedText(src, mask, size);

	}
}
