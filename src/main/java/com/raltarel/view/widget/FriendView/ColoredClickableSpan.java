/*
 * Draws a clickable text span with no link underline, colouring it from one of two app colour
 * resources picked by a type code; clicks on it do nothing.
 */
package com.raltarel.view.widget.FriendView;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.raltarel.civetphone.R;

public class ColoredClickableSpan extends ClickableSpan{
	public int colorType;//0:comment text color;1:black
	public Context context;
	public ColoredClickableSpan(Context context,int colorType){
		this.context = context;
		this.colorType = colorType;
	}
	@Override
	public void onClick(View widget) {
	}
	@Override
	public void updateDrawState(TextPaint ds){
	    super.updateDrawState(ds);  
        //no underline
		ds.setUnderlineText(false);  
        //do not use color of link
		if(colorType == 0){
			ds.setColor(context.getResources().getColor(R.color.comment_text_color));
		}else if(colorType == 1){
			ds.setColor(context.getResources().getColor(R.color.black));
		}
	}
}
