/*
 * Turns HTML into a Spanned in which each <cem>name</cem> tag shows the named emoji drawable. The
 * toSpanned methods only settle the size, using AppContext.SMILEY_SIZE for both sides by default.
 * They hand the text to Html.fromHtml with an EmojiTagHandler. The handler records where a tag's
 * text begins and, at the closing tag, asks EmojiIndex for the drawable. A known name gets an
 * image span over its text; an unknown one is rewritten as "[name]".
 */
package selrano.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.view.widget.CenteredImageSpan;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.XMLReader;

import logging.LOG;

public class EmojiHtml {
    static {
        new HashMap<>();
    }

    public static Spanned toSpanned(String str){
        return toSpannedWithSize(str , AppContext.SMILEY_SIZE);
    }

    public static Spanned toSpannedWithSize(String str, int size){
        return toSpannedWithSizes(str, size, size);
    }

    public static Spanned toSpannedWithSizes(String str, int width, int height){
        Spanned spanned = Html.fromHtml(str, null, new EmojiTagHandler(AppContext.getAppContext(), str, width, height));
        return spanned;
    }

    public static class EmojiTagHandler implements Html.TagHandler{

        public AppContext appContext;
        public String html;
        /**
         * tagStart and isOpenTag carry state from an opening tag to its closing one; a new handler
         * is made for each fromHtml call.
         */
        public int tagStart = 0;
        public int tagEnd = 0;
        public boolean isOpenTag = true;
        public int emojiWidth = 0;
        public int emojiHeight = 0;

        public EmojiTagHandler(Context context, String html , int width, int height) {
            appContext = (AppContext) context.getApplicationContext();
            this.html = html;
            this.emojiWidth = width;
            this.emojiHeight = height;

        }

        public void replaceWithEmoji(Editable editable, int tagStart, int tagEnd, String content) {
            int emojiId = EmojiIndex.getResourceId(content);
            // EmojiIndex returns 0 for an unknown name. The span covers the name's characters, so
            // the text stays in the output but draws as the picture.
            if (emojiId > 0) {
                     Drawable drawable = appContext.getResources().getDrawable(emojiId);
                     drawable.setBounds(0, 0, emojiWidth, emojiHeight);
                     CenteredImageSpan imageSpan = new CenteredImageSpan(drawable);
                     editable.setSpan(imageSpan, tagStart, tagEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Replacing grows the output by two characters: "abc" becomes "[abc]". Later tags
                // see the new length because they read output.length() afresh.
                editable.replace(tagStart,tagEnd, "["+content+"]");
            }
        }

        @Override
        public void handleTag(boolean opening, String tag, Editable output,
                              XMLReader xmlReader) {

            if (tag.equals("cem")){
                int length = output.length();
                if (opening){
                    tagStart = length;
                    // An opening tag at the very start is marked not open, so its closing tag
                    // takes the regex branch below.
                    if (length == 0) {
                        opening = false;
                    }
                } else if (isOpenTag) {
                    tagEnd = length;
                    String content = output.subSequence(tagStart, length).toString();
                    if (true) LOG.log(3, "yyh=====emojiName==>" + content + "|");
                    replaceWithEmoji(output, tagStart, tagEnd, content);
                } else {
                    // 开始标签位于文本开头时，从原始html中取出表情名
                    Pattern pattern = Pattern.compile("<cem>(.+?)</cem>");
                    Matcher matcher = pattern.matcher(html);
                    // find(0) takes the first <cem> pair in the whole html, which is the tag at
                    // output offset 0. The span then runs from 0 to the length of the name.
                    if (matcher.find(0)){
                        tagStart = 0;
                        String content = matcher.group(1);

                        replaceWithEmoji(output, tagStart, content.length(), content);
                    }

                }
                // After a closing tag this is always false. An opening tag sets it true unless the
                // tag sits at offset 0.
                isOpenTag = opening;
            }
        }
    }

}
