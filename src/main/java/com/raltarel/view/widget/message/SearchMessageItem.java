/*
 * Provides a LinearLayout subclass for search result rows. Both constructors only hand context,
 * attributes and style to LinearLayout, adding no views of their own.
 */
package com.raltarel.view.widget.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SearchMessageItem extends LinearLayout {
  
  @SuppressLint("NewApi")
  public SearchMessageItem(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
  
  public SearchMessageItem(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
}
