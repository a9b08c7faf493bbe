/*
 * Shows chat text with emoji turned into image spans sized by emojiSize, which can follow the
 * user's font setting. A caller may build the styled text ahead of time with applyEmoji or
 * formatText, according to showType. It may then add click spans to it with setClickableSpan or
 * setClickSpan, and finally call setTextString. setTextString displays that pending Spannable once
 * and clears it, or builds it itself when none is pending. Every non-empty text that reaches
 * setText also passes through EmojiconHandler and EmojiCompat, and when single is set onDraw
 * shortens the text once after each setTextString.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.emoji.text.EmojiCompat;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;

import io.github.rockerhieu.emojicon.EmojiconHandler;

import app.brocast.WebLinkSpan;

import app.util.SelranoUtil;
import util.StringUtil;

public class EmojiTextView extends TextView{
    /** 表情SPAN的大小 */  
    public int emojiSize = AppContext.SMILEY_SIZE;
    /**
     * The unscaled size. When font scaling is on, each build resets emojiSize to this value before
     * applying a factor, so repeated calls do not compound. Only setEmojiSize changes it; writing
     * the public emojiSize field directly leaves it as it was.
     */
    private int baseEmojiSize = AppContext.SMILEY_SIZE;
    
    /**
     * Passed to StringUtil.buildSpannable only when showType is 1; the other show types pass
     * false.
     */
    public boolean ignore = false;
    
    /**
     * Passed with revertToName to StringUtil.buildReplyText, and only when showType is 3.
     */
    public String revertName;

    public Context context;

    public String revertToName = null;

    /**
     * When false, neither emojiSize nor the text size follows the user's font setting.
     */
    public boolean allowChangeFontSize = false;

    /**
     * Chooses the size table that setTextString reads. Values 3 and 4 both use fontSizesMedium,
     * and any value outside 1 to 5 leaves the text size unchanged.
     */
    public int fontSizeType = 3;

	/**
     * 设置表情SPAN的大小
     */  
    public void setEmojiSize(int emojiSize) {
        // Setting both fields makes this value the base for later font scaling as well as the
        // current size.
        this.emojiSize = emojiSize;
        this.baseEmojiSize = emojiSize;
    }
    
    public int getEmojiSize() {
        return emojiSize;
    }

    /**
     * Each table holds five pixel sizes, indexed by the user font setting 0 to 4 in setTextString.
     * Field initializers run after the TextView constructor, so getResources() is available here.
     */
    public float[] fontSizesMedium = {
            getResources().getDimension(R.dimen.font_m_small),
            getResources().getDimension(R.dimen.font_m_middle),
            getResources().getDimension(R.dimen.font_m_big),
            getResources().getDimension(R.dimen.font_m_superbig),
            getResources().getDimension(R.dimen.font_m_mostbig)};


    public float[] fontSizesXL = {
            getResources().getDimension(R.dimen.font_xl_small),
            getResources().getDimension(R.dimen.font_xl_middle),
            getResources().getDimension(R.dimen.font_xl_big),
            getResources().getDimension(R.dimen.font_xl_superbig),
            getResources().getDimension(R.dimen.font_xl_mostbig)};


    public float[] fontSizesLarge = {
            getResources().getDimension(R.dimen.font_l_small),
            getResources().getDimension(R.dimen.font_l_middle),
            getResources().getDimension(R.dimen.font_l_big),
            getResources().getDimension(R.dimen.font_l_superbig),
            getResources().getDimension(R.dimen.font_l_mostbig)};


    public float[] fontSizesXH = {
            getResources().getDimension(R.dimen.font_xh_small),
            getResources().getDimension(R.dimen.font_xh_middle),
            getResources().getDimension(R.dimen.font_xh_big),
            getResources().getDimension(R.dimen.font_xh_superbig),
            getResources().getDimension(R.dimen.font_xh_mostbig)};

    /**
     * 转换类型:0=只进行Emoji转换,1=需要进行标签转换,2=标签转换透明,3=回复消息
     */
    public int showType = 0;

    public void setShowType(int showType) {
        this.showType = showType ;
    }
	
    public EmojiTextView(Context context) {
        super(context);
        this.context=context;
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
    }

    public void setIgnore(boolean ignore) {
    	this.ignore = ignore;
    }

    /**
     * The pending text built by applyEmoji, or null when nothing is pending. setTextString shows
     * and clears it, and while it is set applyEmoji does nothing.
     */
    public Spannable emojiText = null;

    /**
     *
     * @param fontSizeType 1=XL,2=L,3/4=M,5=XH 字体尺寸表
     */
    public void setFontSizeType(int fontSizeType){
        this.fontSizeType = fontSizeType;
    }

    /**
     * 是否允许跟随系统字体的调整而调整
     * @param allowChangeFontSize
     */
    public void setAllowChangeFontSize(boolean allowChangeFontSize){
        this.allowChangeFontSize = allowChangeFontSize;
    }

    /**
     * Builds the pending Spannable only once: it returns at once if one is already pending, so the
     * text passed to a second call is ignored until setTextString clears it. Its factors differ
     * from setTextString's at the top settings: with a base of 40, setting 4 gives 48 here but 52
     * there. showType 0 builds nothing, so setTextString later shows the raw string.
     */
    public void applyEmoji(String textStr){
        if(emojiText != null){
            return;
        }
        // Read on every call, so a change in the user settings takes effect on the next build.
        int fontSize = SelranoUtil.loadUserSettings(context).getFontSize();
        if(allowChangeFontSize){
            // Reset to the base first, so each call scales from the same size: a base of 40 at
            // setting 2 gives 42 here.
            emojiSize = baseEmojiSize;
            if(fontSize == 0){
                // The factor applies to the size last set and truncates: 40 becomes 32.
                emojiSize = (int)(emojiSize*0.8);
            }else if(fontSize == 1){
                // 默认字体，表情大小不变
            }else if(fontSize == 2){
                emojiSize = (int)(emojiSize*1.05);
            }else if(fontSize == 3){
                emojiSize = (int)(emojiSize*1.1);
            }else if(fontSize == 4){
                emojiSize = (int)(emojiSize*1.2);
            }
        }

        // Types 1 and 3 unescape the string first. Type 2 uses it as given and passes 15 where the
        // others pass Color.WHITE.
        if(showType==1){
            textStr = StringUtil.unescapeJava(textStr) ;
            emojiText = StringUtil.buildSpannable(context, WebLinkSpan.buildLinkedText(textStr,Color.WHITE,emojiSize),emojiSize, ignore) ;
        }else if(showType == 2) {
            emojiText = StringUtil.buildSpannable(context, WebLinkSpan.buildLinkedText(textStr,15,emojiSize),emojiSize, false);
        } else if(showType == 3) {
            textStr = StringUtil.unescapeJava(textStr) ;
            emojiText = StringUtil.buildReplyText(context, revertName, revertToName, WebLinkSpan.buildLinkedText(textStr,Color.WHITE,emojiSize),emojiSize, false);
        }
    }


    /**
     * Adds a span only to the pending text from applyEmoji. With nothing pending, or with from
     * greater than to, the call does nothing. Indexes outside the text make setSpan throw.
     */
    public void setClickableSpan(ClickableSpan clickableSpan, int from, int to){
        if (emojiText != null) {
            if(from > to){
                return;
            }
            emojiText.setSpan(clickableSpan, from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Null or empty text goes to TextView unchanged. Otherwise the text is copied into a builder,
     * emoji images are added at emojiSize with the current text size, and EmojiCompat processes
     * the result before TextView stores it.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!TextUtils.isEmpty(text)) {
            SpannableStringBuilder sb = new SpannableStringBuilder(text);
            EmojiconHandler.addEmojis(getContext(), sb, emojiSize, 1,
                    (int) getTextSize(), 0,
                    -1, false);
            text = EmojiCompat.get().process(sb);
        }
        super.setText(text, type);
    }

    /**
     * Scales emojiSize from the size last set on every call, even when a span is already pending.
     * Factors here are 0.8, 1, 1.1, 1.2 and 1.3.
     */
    public void setTextString(String textStr){
        // The font setting indexes both the emoji factor and the size tables. For example, a base
        // of 40 at setting 3 gives emojiSize 48 and the text size fontSizesMedium[3] when
        // fontSizeType is 3.
        int fontSize = SelranoUtil.loadUserSettings(context).getFontSize();
        if(allowChangeFontSize){
            emojiSize = baseEmojiSize;
            if(fontSize == 0){
                emojiSize = (int)(emojiSize*0.8);
            }else if(fontSize == 1){
                // 默认字体，表情大小不变
            }else if(fontSize == 2){
                emojiSize = (int)(emojiSize*1.1);
            }else if(fontSize == 3){
                emojiSize = (int)(emojiSize*1.2);
            }else if(fontSize == 4){
                emojiSize = (int)(emojiSize*1.3);
            }


            // The setting is used as an array index, so it has to be 0 to 4 to fit the five-entry
            // tables.
            if(fontSizeType == 1){
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSizesXL[fontSize]);
            }else if(fontSizeType == 2){
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSizesLarge[fontSize]);
            }else if(fontSizeType == 3){
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSizesMedium[fontSize]);
            }else if(fontSizeType == 4){
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSizesMedium[fontSize]);
            }else if(fontSizeType == 5){
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSizesXH[fontSize]);
            }
        }

        // Builds here only when applyEmoji left nothing pending. A pending span keeps the text it
        // was built with, and textStr is then not shown.
        if(emojiText == null){
            if(showType==1){
                textStr = StringUtil.unescapeJava(textStr) ;
                emojiText = StringUtil.buildSpannable(context, WebLinkSpan.buildLinkedText(textStr,Color.WHITE,emojiSize),emojiSize, ignore) ;
            }else if(showType == 2) {
                emojiText = StringUtil.buildSpannable(context, WebLinkSpan.buildLinkedText(textStr,15,emojiSize),emojiSize,false);
            } else if(showType == 3) {
                textStr = StringUtil.unescapeJava(textStr) ;
                emojiText = StringUtil.buildReplyText(context, revertName, revertToName, WebLinkSpan.buildLinkedText(textStr,Color.WHITE,emojiSize),emojiSize,false);
            }
        }
        // Clearing after display lets the next applyEmoji build again. When no span was built
        // (showType 0 or an unknown type), the raw string is shown.
        if(emojiText != null){
            setText(emojiText);
            emojiText = null;
        }else{
            setText(textStr);
        }
        // Lets onDraw shorten this new text once.
        ellipsized = false;
    }

    public String getRevertName() {
        return revertName;
    }

    public void setRevertName(String revertName) {
        this.revertName = revertName;
    }

    public String getRevertToName() {
        return revertToName;
    }

    public void setRevertToName(String revertToName) {
        this.revertToName = revertToName;
    }

    public int getFontSizeType() {
        return fontSizeType;
    }

    public int getShowType(){
        return showType;
    }

    /** Single line: onDraw cuts the text to the view's width with an ellipsis at the end. */
    public boolean single = false;

    /**
     * Set by onDraw after shortening and cleared by setTextString, so each new text is cut only
     * once.
     */
    public boolean ellipsized = false;

    public void setSingle(boolean single) {
        this.single = single;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The flag keeps the shortened text from being set again on every redraw.
        if (single && !ellipsized) {
            // Uses the width at the first draw after a new text. Later width changes do not cut
            // the text again until setTextString clears the flag.
            super.setText(TextUtils.ellipsize(getText(), getPaint(), getWidth(), TextUtils.TruncateAt.END));
            ellipsized = true;
        }
        super.onDraw(canvas);
    }

    /**
     * Final pass-throughs: a subclass cannot change these two, but overriding applyEmoji or
     * setClickableSpan still changes what they do.
     */
    public final void formatText(String textStr) {
        applyEmoji(textStr);
    }

    public final void setClickSpan(ClickableSpan clickableSpan, int from, int to) {
        setClickableSpan(clickableSpan, from, to);
    }
}
