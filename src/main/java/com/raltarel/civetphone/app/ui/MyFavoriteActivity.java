/*
 * Shows the user's favorite gif emojis in a four-column grid and lets them select several and
 * delete them. Two static fields carry the state: arg is the mode flag (0 browse, -1 edit) and
 * deleteImage holds the emoji paths picked for deletion. The edit button toggles the mode. Grid
 * taps in edit mode add or remove a path. The delete button asks for confirmation when something
 * is picked. Confirming prunes the matching stored gif paths, deletes the favorites through
 * EmojiDao, reloads the grid, returns to browse mode and sends a local "action_emoji_refresh"
 * broadcast. Because the statics outlive the activity, onCreate, the title back button and the
 * back key all reset them.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;

import selrano.emoji.EmojiItem;

import app.store.EmojiDao;

import app.gallery.FavoriteEmojiAdapter;

import logging.Logger;

import trace.ClickTracer;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"NewApi"})
public class MyFavoriteActivity
  extends BaseActivity
{
  // Mode flag shared by all instances: 0 means browse, -1 means edit. No other value is assigned.
  public static int arg = 0;
  // Paths of the emojis picked for deletion. Each path appears at most once, since the grid
  // handler toggles instead of adding twice.
  public static ArrayList<String> deleteImage = new ArrayList();
  public GridView gridView;
  public FavoriteEmojiAdapter mEmojiAdapter;
  public Button mEmojiEdite;
  public List<EmojiItem> mEmojiList = new ArrayList();
  public TextView mFavoriteCount;
  public RelativeLayout mFavoriteRelative;
  public ImageButton mLeftButton;
  public Button mdeleteButton;
  public Context mContext;
  public DialogInterface.OnClickListener negButtonListener = new DialogInterface.OnClickListener()
  {
    public void onClick(DialogInterface dialog, int which)
    {
      // Cancelling only closes the dialog. The selection and edit mode stay as they were.
      MyFavoriteActivity.this.newAlertDialogUtil.dismiss();
    }
  };
  public DialogInterface.OnClickListener posButtonListener = new DialogInterface.OnClickListener()
  {
    public void onClick(DialogInterface dialog, int which)
    {
      newAlertDialogUtil.dismiss();
      // Each path is wrapped in a one-element String[] row, the form passed to deleteFavorites.
      List rows = new ArrayList();
      for (String str : deleteImage)
      {
        rows.add(new String[] { str });
        // This runs while the favorite rows still exist, because removeGifPath asks EmojiDao for
        // each emoji's gif URL.
        MyFavoriteActivity.this.removeGifPath(str);
      }
      EmojiDao.getInstance(mContext).deleteFavorites(rows);
      deleteImage.clear();
      // The list is reloaded from the store rather than edited in place, so the grid shows exactly
      // what remains.
      mEmojiList = EmojiDao.getInstance(mContext).getFavoriteGifs();
      arg = 0;
      mEmojiEdite.setText(mContext.getResources().getString(R.string.edit));
      mEmojiAdapter.updateData(mEmojiList);
      // 8 is View.GONE; the delete bar is hidden when edit mode ends.
      mFavoriteRelative.setVisibility(8);
      Intent intent = new Intent("action_emoji_refresh");
      AppContext.getLocalBroadcastManager().sendBroadcast(intent);
    }
  };
  public View.OnClickListener mBackListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      ClickTracer.enterClick(view);
      try
      {
        MyFavoriteActivity.deleteImage.clear();
        MyFavoriteActivity.arg = 0;
        finish();
        return;
      }
      finally
      {
        ClickTracer.exitClick();
      }
    }
  };
  
  // drops every stored gif path whose file name is the file name of this emoji's gif
  public final void removeGifPath(String emojiPath)
  {
    // Mode 0 is Context.MODE_PRIVATE. All stored gif paths live in one ";"-separated string under
    // "gifPath".
    SharedPreferences prefs = getSharedPreferences("LocalGifPath", 0);
    String storedPaths = prefs.getString("gifPath", "");
    String gifUrl = EmojiDao.getInstance(mContext).getGifUrl(emojiPath);
    // The comparison key is the text after the last "/", e.g. "a/b/2.gif" gives "2.gif". A URL
    // with no slash is used whole.
    String gifName = gifUrl.substring(gifUrl.lastIndexOf("/") + 1);
    // With nothing stored there is nothing to prune, and the preference is left untouched.
    if (!storedPaths.equals(""))
    {
      String[] paths = storedPaths.split(";");
      // An empty gif URL also skips the rewrite, so no stored path is dropped for it.
      if (gifUrl.length() != 0)
      {
        String keptPaths = "";
        int j = paths.length;
        int i = 0;
        while (i < j)
        {
          String path = paths[i];
          // Empty segments, such as the one after a trailing ";", are dropped along with the
          // matching names.
          if (path.length() != 0 && !path.substring(path.lastIndexOf("/") + 1).equals(gifName))
          {
            if (keptPaths.equals(""))
            {
              keptPaths = path + ";";
            }
            else
            {
              // Kept entries are joined as shown. Stored "a/1.gif;a/2.gif;a/3.gif" minus "2.gif"
              // becomes "a/1.gif;a/3.gif;".
              keptPaths = keptPaths + path + ";";
            }
          }
          i += 1;
        }
        // If every path matched, the empty string is written back. apply() saves in the background
        // without blocking the click.
        prefs.edit().putString("gifPath", keptPaths).apply();
      }
    }
  }
  
  public final void initView()
  {
    mEmojiEdite = ((Button)findViewById(R.id.edite_emoji_Btn));
    mEmojiEdite.setVisibility(0);
    mLeftButton = ((ImageButton)findViewById(R.id.title_back));
    mLeftButton.setOnClickListener(mBackListener);
    mFavoriteRelative = ((RelativeLayout)findViewById(R.id.favorite_relative));
    mFavoriteCount = ((TextView)findViewById(R.id.favorite_count));
    mdeleteButton = ((Button)findViewById(R.id.delete_favorite));
    // The favorites are loaded before the adapter is built, and the adapter shares this list.
    mEmojiList = EmojiDao.getInstance(mContext).getFavoriteGifs();
    gridView = ((GridView)findViewById(R.id.favorite_emoji_grid));
    mEmojiAdapter = new FavoriteEmojiAdapter(mContext, mEmojiList);
    gridView.setNumColumns(4);
    gridView.setAdapter(mEmojiAdapter);
    mdeleteButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        ClickTracer.enterClick(view);
        try
        {
          // The confirmation dialog appears only when at least one emoji is picked; otherwise the
          // button does nothing.
          if (deleteImage.size() > 0)
          {
            MyFavoriteActivity.this.newAlertDialogUtil.showDialog("", MyFavoriteActivity.this.getResources().getString(R.string.delete_favorite_emoji), mContext.getResources().getString(R.string.cancel), mContext.getResources().getString(R.string.confirm), MyFavoriteActivity.this.posButtonListener, MyFavoriteActivity.this.negButtonListener);
          }
          return;
        }
        finally
        {
          ClickTracer.exitClick();
        }
      }
    });
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        ClickTracer.enterItemClick(view, position);
        try
        {
          // The emoji is taken from the tag on the cell's image view, not looked up by position.
          EmojiItem emojiItem = (EmojiItem)view.findViewById(R.id.favorite_emoji_image).getTag();
          Logger.log(Log.DEBUG, "dev01=======================emojiBean==" + emojiItem);
          Logger.log(Log.DEBUG, "dev01=======================arg==" + MyFavoriteActivity.arg);
          // In browse mode a tap changes nothing.
          if (MyFavoriteActivity.arg == -1)
          {
            // A tap toggles the pick: the first tap adds the path, and a second tap on the same
            // emoji removes it.
            if (!MyFavoriteActivity.deleteImage.contains(emojiItem.getEmojiPath())) {
              MyFavoriteActivity.deleteImage.add(emojiItem.getEmojiPath());
            } else {
              MyFavoriteActivity.deleteImage.remove(emojiItem.getEmojiPath());
            }
            // The grid is redrawn with the same list after each toggle.
            mEmojiAdapter.updateData(mEmojiList);
          }
          return;
        }
        finally
        {
          ClickTracer.exitItemClick();
        }
      }
    });
    mEmojiEdite.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        ClickTracer.enterClick(view);
        try
        {
          int i = MyFavoriteActivity.arg;
          // Entering edit mode shows the delete bar. The count set there is the total number of
          // favorites, not the number picked.
          if (i == 0)
          {
            mEmojiEdite.setText(mContext.getResources().getString(R.string.cancel));
            Logger.log(Log.DEBUG, new StringBuilder().append("dev01=======================编辑==").append(MyFavoriteActivity.arg).toString());
            MyFavoriteActivity.arg = -1;
            mFavoriteRelative.setVisibility(0);
            mFavoriteCount.setText("" + mEmojiList.size());
          }
          else if (i == -1)
          {
            // Leaving edit mode by cancel drops any picks before returning to browse mode.
            deleteImage.clear();
            mEmojiEdite.setText(mContext.getResources().getString(R.string.edit));
            mFavoriteRelative.setVisibility(8);
            Logger.log(Log.DEBUG, new StringBuilder().append("dev01=======================取消==").append(MyFavoriteActivity.arg).toString());
            MyFavoriteActivity.arg = 0;
          }
          // Both branches redraw the grid so it reflects the new mode.
          mEmojiAdapter.updateData(mEmojiList);
          return;
        }
        finally
        {
          ClickTracer.exitClick();
        }
      }
    });
  }
  
  public void onActivityResult(int requestCode, int resultCode, Intent data) {}
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.favorite_emoji);
    initTopBar(getResources().getString(R.string.favorite_emoji));
    // mContext must be set before initView, which uses it for the DAO, the adapter and the string
    // lookups in the listeners.
    mContext = this;
    // A new screen starts in browse mode, so leftover static state is dropped.
    arg = 0;
    deleteImage.clear();
    initView();
  }
  
  public void onDestroy()
  {
    super.onDestroy();
  }
  
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // 4 is KeyEvent.KEYCODE_BACK. Only the first press is handled, so holding the key does not
    // repeat the reset. Returning true consumes the event after the static state is cleared.
    if ((keyCode == 4) && (event.getRepeatCount() == 0))
    {
      deleteImage.clear();
      arg = 0;
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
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
}
