/*
 * Displays text with emoji images, link spans and a font size the user can pick. Callers either
 * call setTextString directly, which builds a spannable according to showType and shows it, or
 * call formatText first, add click spans with setClickSpan, and then call setTextString to show
 * that pending spannable. On both paths, when allowChangeFontSize is set, the emoji size is scaled
 * from baseEmojiSize by the account's fontSizeLevel. The overridden setText adds emoji images to
 * every non-empty text. When single is set, onDraw replaces the text once with an end-ellipsized
 * copy that fits the view's width.
 */
package com.raltarel.civetphone.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.util.AccountUtil;
import com.raltarel.civetphone.util.EmojiUtil;
import com.raltarel.civetphone.view.widget.message.MessageLinkSpan;
import com.rockerhieu.emojicon.EmojiconHandler;

public class EmojiTextView extends TextView {

	/**
	 * Scaled size used for emoji and link spans. It is recomputed from baseEmojiSize on each
	 * build, so it must not be treated as the base.
	 */
	private int emojiSize = AppContext.defaultEmojiSize;
	/**
	 * Unscaled size. setEmojiSize sets both fields, so later scaling starts from the caller's
	 * value.
	 */
	private int baseEmojiSize = AppContext.defaultEmojiSize;
	private String revertName;//替换的文件名称
	private boolean ignoreEmoji = false;
    private String revertToName = null;
    private boolean allowChangeFontSize = false;
    /**
     * Picks the table of font sizes that setTextString uses: 1 is xl, 2 is large, 3 and 4 are
     * medium, and 5 is xh. Any other value leaves the text size untouched.
     */
    private int fontSizeType = 3;
    private boolean single = false;
    /**
     * Set once onDraw has ellipsized the current text; setTextString clears it so that new text is
     * truncated again.
     */
    private boolean ellipsized = false;
    private Context context;
    /**
     * Each table holds five sizes, indexed by fontSizeLevel 0 to 4, so a level outside that range
     * throws ArrayIndexOutOfBoundsException in setTextString. Field initializers run after the
     * TextView constructor, which is why getResources is already usable here.
     */
    private float mediumFontSizes[] = {getResources().getDimension(R.dimen.font_m_small),
            getResources().getDimension(R.dimen.font_m_middle),
            getResources().getDimension(R.dimen.font_m_big),
            getResources().getDimension(R.dimen.font_m_superbig),
            getResources().getDimension(R.dimen.font_m_mostbig)};

    private float xlFontSizes[] = {getResources().getDimension(R.dimen.font_xl_small),
            getResources().getDimension(R.dimen.font_xl_middle),
            getResources().getDimension(R.dimen.font_xl_big),
            getResources().getDimension(R.dimen.font_xl_superbig),
            getResources().getDimension(R.dimen.font_xl_mostbig)};

    private float largeFontSizes[] = {getResources().getDimension(R.dimen.font_l_small),
            getResources().getDimension(R.dimen.font_l_middle),
            getResources().getDimension(R.dimen.font_l_big),
            getResources().getDimension(R.dimen.font_l_superbig),
            getResources().getDimension(R.dimen.font_l_mostbig)};

    private float xhFontSizes[] = {getResources().getDimension(R.dimen.font_xh_small),
            getResources().getDimension(R.dimen.font_xh_middle),
            getResources().getDimension(R.dimen.font_xh_big),
            getResources().getDimension(R.dimen.font_xh_superbig),
            getResources().getDimension(R.dimen.font_xh_mostbig)};
	public int getShowType() {
		return showType;
	}
	/**
	 * Selects the builder. 1 normalizes the text and honours setIgnore, 2 links everything with
	 * Linkify.ALL without normalizing, and 3 normalizes and applies revertName and revertToName.
	 * Any other value builds no spannable.
	 */
	public void setShowType(int showType) {
		this.showType = showType;
	}
	public int getEmojiSize() {
		return emojiSize;
	}
	/**
	 * Resets the base size too, so the next scaling applies to this value.
	 */
	public void setEmojiSize(int emojiSize) {
		this.emojiSize = emojiSize;
		this.baseEmojiSize = emojiSize;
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
	public void setIgnore(boolean flag){
		ignoreEmoji = flag;
	}
	
	public void setAllowChangeFontSize(boolean allowChangeFontSize) {
		this.allowChangeFontSize = allowChangeFontSize;
	}
	
	public int getFontSizeType() {
		return fontSizeType;
	}
	public void setFontSizeType(int fontSizeType) {
		this.fontSizeType = fontSizeType;
	}
	public EmojiTextView(Context context) {
		super(context);
		this.context = context;

	}

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	
	/**
	 * Type 0 shows plain text, although setText still adds emoji images to it.
	 */
	private int showType = 0;
	/**
	 * Pending result of formatText. It is non-null only between formatText and the next
	 * setTextString, which shows it and clears it.
	 */
	private Spannable spannable = null;
	
	/**
	 * Builds the spannable only when none is pending and does not display it; the next
	 * setTextString shows it. emojiSize is recomputed from the base size, so repeated calls do not
	 * compound: 40 at level 4 gives 48.
	 */
	public final void formatText(String text) {
		
		if(spannable == null){
			Context c = this.context;
            AccountUtil au = AccountUtil.getInstance(c);
            int fontSizeLevel = au.fontSizeLevel; //字体大小选项 （小：0，中：1，大：2，特大：3，超大：4）
            if(allowChangeFontSize){
                emojiSize = baseEmojiSize;
                if(fontSizeLevel == 0){ //小
                    emojiSize = (int)(emojiSize*0.80);
                }
                else if(fontSizeLevel == 1){ //中
                }
                else if(fontSizeLevel == 2){ //大
                    emojiSize = (int)(emojiSize * 1.05);
                }
                else if(fontSizeLevel == 3){ //特大
                    emojiSize = (int)(emojiSize * 1.10);
                }
                else if(fontSizeLevel == 4){ //超大
                    emojiSize = (int)(emojiSize *1.20);
                }
            }
			// For a showType outside 1 to 3, spannable stays null, so setTextString later builds
			// nothing and shows its own text.
			switch(showType){
			default:
				break;
			case 1:
				text = EmojiUtil.normalize(text);
				spannable = EmojiUtil.createSpannable(c, MessageLinkSpan.buildLinks(text,-1,emojiSize), emojiSize, ignoreEmoji);
				break;
			case 2://特色表情不可用
				spannable = EmojiUtil.createSpannable(c, MessageLinkSpan.buildLinks(text,Linkify.ALL,emojiSize),emojiSize,false);
				break;
			case 3://特色表情显示
				text = EmojiUtil.normalize(text);
				spannable = EmojiUtil.createSpannable(c, revertName, revertToName, MessageLinkSpan.buildLinks(text,-1,emojiSize), emojiSize,false);
				break;
			}
		}		
	}
	
	/**
	 * Uses larger factors than formatText (1.1, 1.2, 1.3), applied to the base size: 40 at level 2
	 * becomes 44. A spannable pending from formatText keeps the size it was built with.
	 */
	public void setTextString(String text) {
        int fontSizeLevel = AccountUtil.getInstance(context).fontSizeLevel; //字体大小选项 （小：0，中：1，大：2，特大：3，超大：4）
        // A pending spannable keeps the emojiSize that formatText chose, so scaling is skipped
        // here. Otherwise the size used for the spans and the size used by setText's emoji pass
        // would differ.
        if(allowChangeFontSize && spannable == null){
            emojiSize = baseEmojiSize;
            if(fontSizeLevel == 0){ //小
                emojiSize = (int)(emojiSize*0.80);
            }
            else if(fontSizeLevel == 1){ //中
            }
            else if(fontSizeLevel == 2){ //大
                emojiSize = (int)(emojiSize *1.1);
            }
            else if(fontSizeLevel == 3){ //特大
                emojiSize = (int)(emojiSize * 1.2);
            }
            else if(fontSizeLevel == 4){ //超大
                emojiSize = (int)(emojiSize *1.3);
            }
        }
		if(spannable == null){
			switch(showType){
			default:
				break;
			case 1:
				text = EmojiUtil.normalize(text);
				spannable = EmojiUtil.createSpannable(context, MessageLinkSpan.buildLinks(text,-1,emojiSize), emojiSize, ignoreEmoji);
				break;
			case 2://特色表情不可用
				spannable = EmojiUtil.createSpannable(context, MessageLinkSpan.buildLinks(text,Linkify.ALL,emojiSize),emojiSize,false);
				break;
			case 3://特色表情显示
				text = EmojiUtil.normalize(text);
				spannable = EmojiUtil.createSpannable(context, revertName, revertToName, MessageLinkSpan.buildLinks(text,-1,emojiSize), emojiSize,false);
				break;
			}
		}
		// Clearing the spannable after display makes the next call build afresh instead of showing
		// this text again.
		if(spannable != null){
		    setText(spannable);
		    spannable = null;
		}
		else{
		    setText(text);
		}

        // The text size changes only when allowChangeFontSize is set. For example, fontSizeType 1
        // at level 2 uses the third entry of the xl table.
        if(allowChangeFontSize){
            //根据fontSizeType、fontSizeLevel设置字体大小
            if(fontSizeType == 1){
                setTextSize(TypedValue.COMPLEX_UNIT_PX, xlFontSizes[fontSizeLevel]);
            }
            else if(fontSizeType == 2){
                setTextSize(TypedValue.COMPLEX_UNIT_PX, largeFontSizes[fontSizeLevel]);
            }
            else if(fontSizeType == 3){
                setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumFontSizes[fontSizeLevel]);
            }
            else if(fontSizeType == 4){
                setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumFontSizes[fontSizeLevel]);
            }
            else if(fontSizeType == 5){
                setTextSize(TypedValue.COMPLEX_UNIT_PX, xhFontSizes[fontSizeLevel]);
            }
        }

        ellipsized = false;
	}
	
	  /**
	   * Affects only a spannable pending from formatText, so it must be called between formatText
	   * and setTextString; at any other time it does nothing. The third argument is used as the
	   * span's end index, not as a length.
	   */
	  public final void setClickSpan(ClickableSpan span,int start,int len) {
	        if (spannable != null) {
	        	spannable.setSpan(span, start, len,
	                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        }
	        
	    }	
	
	  @Override
	  public void setText(CharSequence text, BufferType type) {
		  
		  // TextView's setText(CharSequence) delegates here. As a result, plain strings, built
		  // spannables and onDraw's ellipsized copy all get the emoji pass at the current
		  // emojiSize. Null or empty text goes straight to super.
		  if (!TextUtils.isEmpty(text)) {
	            SpannableStringBuilder builder = new SpannableStringBuilder(text);
	            text = builder;
	            EmojiconHandler.addEmojis(getContext(), builder, emojiSize, emojiSize, 0, -1, false);
	        }
		  super.setText(text,type);

	  }

    @Override
    protected void onDraw(Canvas canvas) {


        // The flag prevents a loop: setText invalidates the view, which would otherwise draw and
        // ellipsize again on every frame.
        if(single && !ellipsized){
            super.setText(TextUtils.ellipsize(getText(), getPaint(),getWidth(), TextUtils.TruncateAt.END));
            ellipsized = true;
        }
        super.onDraw(canvas);
    }

    /**
     * Takes effect on the next draw. Text that is already ellipsized is not restored when single
     * is turned off.
     */
    public void setSingle(boolean single) {
        this.single = single;
    }
}
