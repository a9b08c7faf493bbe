/*
 * A ListView that adds, in every constructor, a header showing a history background image decoded
 * from resources above the list rows.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.util.BitmapUtils;

/**
 * 显示历史mood列表
 * */

public class ShowMyMoodListView extends ListView
{
  public ImageView historyImage;
  public View headerView;
  private Context context;

  /**
   * Delegates to the two-argument constructor so every construction path runs initHeader.
   */
  public ShowMyMoodListView(Context context) {
      this(context, null);
  }

  public ShowMyMoodListView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
    initHeader();
  }

  public ShowMyMoodListView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    this.context = context;
    initHeader();
  }

  private void initHeader()
  {
    // Runs from the constructor, so the header is in place before any adapter is set.
    this.headerView = LayoutInflater.from(this.context).inflate(R.layout.heart_pic, null, true);
    addHeaderView(this.headerView);
    this.historyImage = ((ImageView)findViewById(R.id.history_list_image));
    // The image is decoded through BitmapUtils and wrapped in a BitmapDrawable for the header
    // view.
    Bitmap bitmap = BitmapUtils.decodeResource(this.context.getResources(), R.drawable.mood_history_bg);
    this.historyImage.setImageDrawable(new BitmapDrawable(bitmap));
  }
}
