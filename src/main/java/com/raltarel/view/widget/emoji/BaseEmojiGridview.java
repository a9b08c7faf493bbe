/*
 * Base grid for emoji pages that holds the row and column counts, the page data and a click
 * listener for subclasses. It does no layout of its own.
 */
package com.raltarel.view.widget.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import selrano.emoji.EmojiPage;

public class BaseEmojiGridview extends GridView{
	 // 表情列数
    public int          colNum = 7;
    // 表情行数
    public int          rowNum = 3;
    // emojiNum
    public int          emojiNum = 21;
    public EmojiPage       pageBean;
    public OnClickListener imageOnClickListener;

	public BaseEmojiGridview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public BaseEmojiGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public BaseEmojiGridview(Context context) {
		super(context);
	}

    public int getCol_num() {
        return colNum;
    }

    public int getEmojiNum() {
        return emojiNum;
    }

    public EmojiPage getEmojiPageBean() {
        return pageBean;
    }

    public OnClickListener getImageOnClickListener() {
        return imageOnClickListener;
    }

    public int getRow_num() {
        return rowNum;
    }

    public void setCol_num(int colNum) {
        this.colNum = colNum;
    }

    public void setEmojiNum(int emojiNum) {
        this.emojiNum = emojiNum;
    }

    public void setEmojiPageBean(EmojiPage pageBean) {
        this.pageBean = pageBean;
    }

    public void setImageOnClickListener(OnClickListener imageOnClickListener) {
        this.imageOnClickListener = imageOnClickListener;
    }

    public void setRow_num(int rowNum) {
        this.rowNum = rowNum;
    }
    /**
     * Switches between two preset grids: 0 gives 3 rows of 7 and 1 gives 2 rows of 4. It only
     * updates the fields, so it has to run before a subclass passes colNum to setNumColumns.
     */
    public void setSize(int size){
	        // Any other size leaves both counts unchanged; emojiNum is never adjusted here and
	        // stays 21 unless set separately.
	        switch (size) {
	        	case 0:{
	        		 this.rowNum = 3;
	            	 this.colNum = 7;
	        		break;
	        	}
	        	case 1:{
	        		 this.rowNum = 2;
	            	 this.colNum = 4;
	        		break;
	        	}

	        }
    }
}
