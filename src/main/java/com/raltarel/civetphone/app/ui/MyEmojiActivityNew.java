package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.recycler.DividerItemDecoration;
import com.raltarel.civetphone.app.adapter.recycler.MyEmojiItemAdapter;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import selrano.emoji.EmojiPkgBean;

import app.store.EmojiDao;

import java.util.List;

import trace.ClickTracer;

/**
 * Screen for reordering emoji packages by dragging; the new order is saved only when the complete
 * button is pressed.
 */
@SuppressLint({"NewApi"})
public class MyEmojiActivityNew
  extends BaseActivity
{
  public MyEmojiItemAdapter adapter;
  public List<EmojiPkgBean> emojiList;
  public DragListView mDragListView;
  public ImageButton mLeftButton;
  public View.OnClickListener mListener = new View.OnClickListener()
  {
    public void onClick(View paramAnonymousView)
    {
      ClickTracer.enterClick(paramAnonymousView);
      try
      {
        List<EmojiPkgBean> localList = adapter.getItemList();
        // Ranks follow the order after dragging, starting at 0. Three packages give rank ids 0, 1
        // and 2 from top to bottom.
        if ((localList != null) && (localList.size() != 0)) {
          for (int i = 0; i < localList.size(); i++) {
            localList.get(i).setRankId(i);
          }
        }
        // Every package is written back, including ones that did not move, so each stored rank
        // matches the list.
        for (EmojiPkgBean localEmojiPkgBean : localList) {
          EmojiDao.getInstance(context).saveEmojiPkg(localEmojiPkgBean);
        }
        // Other screens that listen for this local broadcast reload emoji packages. The broadcast
        // is sent only after all packages are saved.
        Intent localIntent = new Intent("action_emoji_refresh");
        AppContext.getLocalBroadcastManager().sendBroadcast(localIntent);
        finish();
        return;
      }
      finally
      {
        ClickTracer.exitClick();
      }
    }
  };
  public View.OnClickListener mBackListener = new View.OnClickListener()
  {
    public void onClick(View paramAnonymousView)
    {
      ClickTracer.enterClick(paramAnonymousView);
      try
      {
        // Only the title back button closes the screen. Leaving this way discards any reordering.
        if (paramAnonymousView.getId() == R.id.title_back) {
          finish();
        }
        return;
      }
      finally
      {
        ClickTracer.exitClick();
      }
    }
  };
  public Button mRightButton;
  
  public final void initDragList()
  {
    mDragListView = ((DragListView)findViewById(R.id.my_emoji));
    mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
    mDragListView.setLayoutManager(new LinearLayoutManager(this));
    emojiList = EmojiDao.getInstance(context).getEmojiPkgs();
    adapter = new MyEmojiItemAdapter(this, emojiList, R.layout.my_emoji_item_new, R.id.image, false);
    mDragListView.setAdapter(adapter, true);
    // Rows can only be dragged up and down.
    mDragListView.setCanDragHorizontally(false);
    // The floating row shown while dragging is built by EmojiDragItem from the same item layout.
    mDragListView.setCustomDragItem(new EmojiDragItem(this, R.layout.my_emoji_item_new));
    mDragListView.getRecyclerView().addItemDecoration(new DividerItemDecoration(context, 1, R.drawable.divider_search_bg));
  }
  
  public void initTopBar(String paramString)
  {
    mRightButton = ((Button)findViewById(R.id.drag_Btn));
    mRightButton.setText(getString(R.string.complete));
    mLeftButton = ((ImageButton)findViewById(R.id.title_back));
    titleView = ((TextView)findViewById(R.id.ivTitleName));
    // 0 is View.VISIBLE. The button that saves the order is hidden unless shown here.
    mRightButton.setVisibility(0);
    mRightButton.setOnClickListener(mListener);
    if (mLeftButton != null) {
      mLeftButton.setOnClickListener(mBackListener);
    }
    if ((titleView != null) && (paramString != null)) {
      titleView.setText(paramString);
    }
  }
  
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.my_emoji_new);
    initTopBar(getString(R.string.emoji_manage));
    initDragList();
  }
  
  public void onDestroy()
  {
    super.onDestroy();
  }
  
  public void onPause()
  {
    super.onPause();
  }
  
  public void onResume()
  {
    super.onResume();
  }
  
  public void onStart()
  {
    super.onStart();
  }
  
  public void onStop()
  {
    super.onStop();
  }
  
  // Builds the floating copy of a row while it is dragged.
  public static class EmojiDragItem
    extends DragItem
  {
    public EmojiDragItem(Context paramContext, int paramInt)
    {
      super(paramContext, paramInt);
    }
    
    public void onBindDragView(View paramView1, View paramView2)
    {
      // The first view is the row being dragged and the second is the floating copy. Text and
      // image background are copied so the copy looks like the row.
      CharSequence localCharSequence = ((TextView)paramView1.findViewById(R.id.item_text)).getText();
      ((TextView)paramView2.findViewById(R.id.item_text)).setText(localCharSequence);
      Drawable localDrawable = ((ImageView)paramView1.findViewById(R.id.item_image)).getBackground();
      ((ImageView)paramView2.findViewById(R.id.item_image)).setBackground(localDrawable);
      // An opaque background keeps the rows underneath from showing through the floating copy.
      paramView2.setBackgroundColor(paramView2.getResources().getColor(R.color.list_item_background));
    }
  }
}
