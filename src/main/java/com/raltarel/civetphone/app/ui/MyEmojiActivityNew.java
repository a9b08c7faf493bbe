/*
 * Shows the stored emoji packages in a vertical drag-and-drop list so the user can reorder them,
 * and saves that order when the complete button is pressed. onCreate sets the layout, builds the
 * top bar, then initDragList loads the packages from EmojiDao into a MyEmojiItemAdapter hosted by
 * a DragListView. EmojiDragItem draws the floating copy of a row while it is dragged. On
 * completion mListener gives each package its current list position as its rank, saves every
 * package, sends the local "action_emoji_refresh" broadcast and closes the screen.
 */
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
    public void onClick(View view)
    {
      ClickTracer.enterClick(view);
      try
      {
        // The adapter's current list is read here, not emojiList, so ranks follow the order on
        // screen: the row at index 0 gets rank 0, the row at index 3 gets rank 3.
        List<EmojiPkgBean> items = adapter.getItemList();
        if ((items != null) && (items.size() != 0)) {
          for (int i = 0; i < items.size(); i++) {
            items.get(i).setRankId(i);
          }
        }
        // Every package is saved, not only the moved ones, because any drag can shift the ranks of
        // all rows between its start and end.
        for (EmojiPkgBean emojiPkg : items) {
          EmojiDao.getInstance(context).saveEmojiPkg(emojiPkg);
        }
        Intent intent = new Intent("action_emoji_refresh");
        // LocalBroadcastManager delivers the refresh only inside this app's process.
        AppContext.getLocalBroadcastManager().sendBroadcast(intent);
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
    public void onClick(View view)
    {
      ClickTracer.enterClick(view);
      try
      {
        // Only the title back button closes the screen; a click from any other view is ignored.
        if (view.getId() == R.id.title_back) {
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
    // The list shown is the one EmojiDao returns; the adapter works on this same list object.
    emojiList = EmojiDao.getInstance(context).getEmojiPkgs();
    adapter = new MyEmojiItemAdapter(this, emojiList, R.layout.my_emoji_item_new, R.id.image, false);
    mDragListView.setAdapter(adapter, true);
    // Rows move only up and down, which matches the ranking by vertical position.
    mDragListView.setCanDragHorizontally(false);
    // The floating drag view uses the same row layout, so onBindDragView can find the same child
    // ids in it.
    mDragListView.setCustomDragItem(new EmojiDragItem(this, R.layout.my_emoji_item_new));
    mDragListView.getRecyclerView().addItemDecoration(new DividerItemDecoration(context, 1, R.drawable.divider_search_bg));
  }
  
  public void initTopBar(String title)
  {
    mRightButton = ((Button)findViewById(R.id.drag_Btn));
    mRightButton.setText(getString(R.string.complete));
    mLeftButton = ((ImageButton)findViewById(R.id.title_back));
    titleView = ((TextView)findViewById(R.id.ivTitleName));
    // 0 is View.VISIBLE; the complete button is shown on this screen.
    mRightButton.setVisibility(0);
    mRightButton.setOnClickListener(mListener);
    if (mLeftButton != null) {
      mLeftButton.setOnClickListener(mBackListener);
    }
    // The title is set only when the layout has a title view and a title was passed.
    if ((titleView != null) && (title != null)) {
      titleView.setText(title);
    }
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.my_emoji_new);
    // initTopBar and initDragList look up views, so they must run after setContentView.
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
  
  public static class EmojiDragItem
    extends DragItem
  {
    public EmojiDragItem(Context context, int layoutId)
    {
      super(context, layoutId);
    }
    
    /**
     * Copies the pressed row's text and image background into the floating view and gives it the
     * list item background color, so the dragged copy looks like the row.
     */
    public void onBindDragView(View clickedView, View dragView)
    {
      CharSequence text = ((TextView)clickedView.findViewById(R.id.item_text)).getText();
      ((TextView)dragView.findViewById(R.id.item_text)).setText(text);
      Drawable background = ((ImageView)clickedView.findViewById(R.id.item_image)).getBackground();
      ((ImageView)dragView.findViewById(R.id.item_image)).setBackground(background);
      dragView.setBackgroundColor(dragView.getResources().getColor(R.color.list_item_background));
    }
  }
}
