/*
 * Shows the user's calling-range status screen. It reads an int "status" extra, highlights part of
 * one of two preset texts, and makes phone-number matches in a help text tappable. Status -1, 1,
 * 2, or any status with no region name uses the first text, which gets coloured only for 1 and 2.
 * Statuses 3 to 7 and 101 colour the matching lettered entry in the second text and bold its
 * letter labels. LinkClickMethod handles taps on the help text: "tel:" links open
 * ContacterForCallActivity when the network is up, other URL links open WebViewActivity, and
 * WebLinkSpan runs its own click.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import app.store.ContactDao;
import logging.Logger;
import com.raltarel.civetphone.util.AccountUtil;
import com.raltarel.civetphone.util.EmojiUtil;
import com.raltarel.civetphone.util.NetworkUtil;
import app.util.ToastUtil;
import com.raltarel.view.widget.EmojiTextView;
import app.brocast.WebLinkSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneCallLimitStatusActivity extends BaseActivity {
    private int status;
    private EmojiTextView helpText;
    private TextView rangeTextOne;
    private TextView rangeTextTwo;

    /**
     * Passed to Linkify.addLinks in onCreate; it returns the match unchanged, so each link's URL
     * is "tel:" followed by the matched text.
     */
    Linkify.TransformFilter linkFilter = new LinkifyFilter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_limit_status);
        initTopBar(this.context.getResources().getString(R.string.call_range_limit_status_of_you));
        this.helpText = ((EmojiTextView) findViewById(R.id.call_range_help));
        this.rangeTextOne = ((TextView) findViewById(R.id.call_range_text_one));
        this.rangeTextTwo = ((TextView) findViewById(R.id.call_range_text_two));

        // A missing extra gives -1, which falls into the first-text branch below and leaves that
        // text unstyled.
        this.status = getIntent().getIntExtra("status", -1);
        // The builder gathers the spans for whichever text is chosen. It is set on rangeTextOne
        // only when the region-two name is found, or on rangeTextTwo further down.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int color = Color.parseColor("#4c8cd7");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                color);
        // getRegionName returns null for every status outside 1 to 7 and 101, so any unknown code
        // also takes this branch.
        if ((this.status == -1) || (this.status == 1) || (this.status == 2) || (getRegionName(this.status) == null)) {
            if ((this.status == 1) || (this.status == 2)) {
                builder.append(this.rangeTextOne.getText().toString());
                String text = this.rangeTextOne.getText().toString();
                // The lookup uses the lower-cased resource string with a case-sensitive contains,
                // so it matches only if the text holds that name in lower case.
                if (text.contains(this.context.getResources().getString(R.string.call_region_two).toLowerCase())) {
                    Logger.debug("--kmr--", new Object[]{"enter"});
                    int k = text.indexOf(this.context.getResources().getString(R.string.call_region_two).toLowerCase());
                    Logger.debug("--kmr--", new Object[]{k + "--"
                                                      + k
                                                      + this.context.getResources().getString(R.string.call_region_two).length()});
                    Logger.debug("--kmr--", new Object[]{text.substring(6, text.length())});
                    // Colours from the first occurrence to the end of the text; e.g. k = 12 in a
                    // 40-char text spans 12..40.
                    builder.setSpan(colorSpan, k, text.length(), 18);
                    this.rangeTextOne.setText(builder);
                }
            }
        } else {
            builder.append(this.rangeTextTwo.getText().toString());
            String text = this.rangeTextTwo.getText().toString();
            String marker = null;
            // Only statuses 3 to 7 and 101 reach this switch; the letters pick the labelled entry
            // in the second text, and 7 and 101 share "E".
            switch (this.status) {
                case 1:
                    marker = this.context.getResources().getString(R.string.call_region_two);
                    break;
                case 2:
                    marker = this.context.getResources().getString(R.string.call_region_two);
                    break;
                case 3:
                    marker = "A";
                    break;
                case 4:
                    marker = "B";
                    break;
                case 5:
                    marker = "C";
                    break;
                case 6:
                    marker = "D";
                    break;
                case 7:
                    marker = "E";
                    break;
                case 101:
                    marker = "E";
                    break;
            }
            // k is where a label such as "C." starts. The span k..k+m+2 covers the two label chars
            // plus m chars of the region name after them, e.g. k = 20, m = 6 gives 20..28. The
            // text must contain the label, or k is -1 and setSpan rejects the range.
            int k = text.indexOf(String.valueOf(marker) + ".");
            int m = getRegionName(this.status).length();
            builder.setSpan(colorSpan, k, k + m + 2, 33);
        }

        // Same condition as the else branch above, so bolding and setText happen only for the
        // second text.
        if ((this.status != -1) && (this.status != 1) && (this.status != 2) &&
            (getRegionName(this.status) != null)) {
            String text = this.rangeTextTwo.getText().toString();
            // Each label present gets a bold StyleSpan on its first occurrence, covering just its
            // two chars.
            String[] arrayOfString = { "A.", "B.", "C.", "D.", "E." };
            for (int j = 0; j < arrayOfString.length; j++) {
                if (text.contains(arrayOfString[j])) {
                    int k = text.indexOf(arrayOfString[j]);
                    builder.setSpan(new StyleSpan(1), k, k + 2, 18);
                }
            }
            this.rangeTextTwo.setText(builder);
        }

        // The custom movement method routes taps on the help text's links to LinkClickMethod
        // instead of the default handling.
        this.helpText.setMovementMethod(new LinkClickMethod());
        this.helpText.setLinksClickable(true);
        this.helpText.setShowType(2);
        if (this.context.getResources().getString(R.string.call_range_help).contains(this.context.getResources().getString(R.string.longhua_factory)))
        {
            int i = this.context.getResources().getString(R.string.call_range_help).indexOf(this.context.getResources().getString(R.string.longhua_factory));
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            this.helpText.formatText(this.context.getResources().getString(R.string.call_range_help));
        }
        // The text is set before Linkify, because addLinks scans the TextView's current text.
        this.helpText.setTextString(this.context.getResources().getString(R.string.call_range_help));
        if (this.context.getResources().getString(R.string.call_range_help).contains("555-0100"))
        {
            Pattern pattern = Pattern.compile("555-0100");
            // Linkify wraps each match in a URLSpan prefixed with "tel:", which is the prefix
            // LinkClickMethod checks for.
            Linkify.addLinks(this.helpText, pattern, "tel:", null, this.linkFilter);
        }
    }
    /**
     * Maps a status code to its region name resource: 1 and 2 share region two, 7 and 101 share
     * region seven, and any other code gives null.
     */
    private String getRegionName(int status) {
        String str = null;
        switch (status) {
            case 1:
                str = this.context.getResources().getString(R.string.call_region_two);
                break;
            case 2:
                str = this.context.getResources().getString(R.string.call_region_two);
                break;
            case 3:
                str = this.context.getResources().getString(R.string.call_region_three);
                break;
            case 4:
                str = this.context.getResources().getString(R.string.call_region_four);
                break;
            case 5:
                str = this.context.getResources().getString(R.string.call_region_five);
                break;
            case 6:
                str = this.context.getResources().getString(R.string.call_region_sex);
                break;
            case 7:
                str = this.context.getResources().getString(R.string.call_region_seven);
                break;
            case 101:
                str = this.context.getResources().getString(R.string.call_region_seven);
        }
        return str;
    }

    /**
     * Finds the ClickableSpan under the finger. A down touch selects the span's text range, and an
     * up touch acts on it according to the span's kind. Other touches, and touches off any link,
     * go to Touch's scrolling.
     */
    public final class LinkClickMethod extends LinkMovementMethod implements
                                                                 MovementMethod {

        private String phone = null;

        @Override
        public final boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
        {
            int action = event.getAction();
            // 0 is ACTION_DOWN and 1 is ACTION_UP; other actions skip link handling.
            if ((action == 1) || (action == 0)) {
                int eventX = (int) event.getX();
                int eventY = (int) event.getY();
                // Converts the touch point from view to layout coordinates by removing padding and
                // adding scroll. E.g. x 50, left padding 10, scrollX 0 gives 40, which then gives
                // the line and char offset.
                int m = eventX - widget.getTotalPaddingLeft();
                int n = eventY - widget.getTotalPaddingTop();
                int x = m + widget.getScrollX();
                int y = n + widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int offset = layout.getOffsetForHorizontal(line, x);
                // A zero-length range returns the spans that cover that character offset.
                ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
                if (links.length != 0) {
                    Logger.log(Log.DEBUG, "System.out", new Object[] { "Rowan ::: link.length != 0 " });
                    if (action == 1) {
                        ClickableSpan link = links[0];
                        if ((link instanceof URLSpan)) {
                            String str = ((URLSpan)links[0]).getURL();
                            if (str.startsWith("tel:"))
                            {
                                // Without a network only a toast is shown and nothing is launched.
                                if (NetworkUtil.isNetworkAvailable(AppContext.getInstance())) {
                                    this.phone = str.replace("tel:", "");
                                    String userId = EmojiUtil.buildUserId(AccountUtil.getAccount(appContext, false).userName, AccountUtil.getAccount(appContext, false).domain);
                                    ContactDao phoneMeetingDao = ContactDao.getInstance(context);
                                    phoneMeetingDao.getContactsByJid(userId);
                                    // The number, stripped of "tel:", goes to the contact picker
                                    // under "customerphone", with "response" set to
                                    // "createphonemetting".
                                    Intent intent = new Intent();
                                    intent.setClass(context, ContacterForCallActivity.class);
                                    intent.putExtra("response", "createphonemetting");
                                    intent.putExtra("customerphone", this.phone);
                                    startActivity(intent);
                                } else {
                                    ToastUtil.show(context.getResources().getString(R.string.connect_network));
                                }
                            } else {
                                // Other URLs open in the in-app WebViewActivity under "url.key",
                                // started from the widget's own context.
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                Context viewContext = widget.getContext();
                                intent.setClass(viewContext, WebViewActivity.class);
                                intent.setFlags(268435456);
                                bundle.putString("url.key", str);
                                intent.putExtras(bundle);
                                viewContext.startActivity(intent);
                            }
                        } else if ((link instanceof WebLinkSpan))
                            links[0].onClick(widget);
                    } else if (action == 0) {
                        Selection.setSelection(buffer,
                                               buffer.getSpanStart(links[0]),
                                               buffer.getSpanEnd(links[0]));
                    }
                    // Returning true consumes the event, so Touch does not also scroll for a link
                    // tap.
                    return true;
                }
                Logger.log(Log.DEBUG, new Object[] { "Rowan ::: link.length == 0 " });
            }
            Logger.debug("Rowan ::: Touch.onTouchEvent(widget, buffer, event) ", new Object[0]);
            // This calls Touch directly, so LinkMovementMethod's own touch handling is not run for
            // non-link touches.
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }

    /** Keeps each matched number as the link's URL after the "tel:" scheme. */
    static final class LinkifyFilter implements Linkify.TransformFilter {
        LinkifyFilter(PhoneCallLimitStatusActivity activity) {
        }

        @Override
        public String transformUrl(Matcher match, String url) {
            return url;
        }
    }
}
