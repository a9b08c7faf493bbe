/*
 * Shows the user's downloaded emoji packages and keeps that list current. onCreate binds the list
 * to packages from EmojiDao and registers DownloadReceiver for two local broadcast actions.
 * onResume and the receiver each reload every package, push them into the adapter, and switch
 * between the header text and an empty-state panel with a download button. The drag button opens
 * the sorting screen, the download button opens the product list, and tapping a row opens that
 * package's detail screen. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import app.util.ToastUtil;

import app.store.EmojiDao;
import app.store.NoticeManager;

import selrano.emoji.EmojiPkgBean;

import java.util.List;

import model.Product;

import trace.ClickTracer;

import app.adapter2.EmojiDownloadAdapter;

import util.StringUtil;
import app.util.ImageLoader;

/**
 * 我的表情界面
 */
@SuppressLint("NewApi")
public class MyDownEmojiActivity extends BaseActivity {
	public EmojiDownloadAdapter adapter;

	public Context context;

	public Button dragButton;

	public ListView listView;

	public List<EmojiPkgBean> emojiList;

	public Button downloadButton;

	public ImageView emptyImage;

	public RelativeLayout remindLayout;

	public TextView topText;

	/**
	 * Non-null only between onCreate and onDestroy; onDestroy nulls it after unregistering so a
	 * second call does not unregister again.
	 */
	public DownloadReceiver receiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_down_emoji);
		context = this;
		initTopBar(getResources().getString(R.string.my_down_emoji));
		initView();
		receiver = new DownloadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_emoji_download");
		filter.addAction("action_emoji_refresh");
		// Registered with the app's local broadcast manager; onDestroy must unregister through the
		// same manager.
		AppContext.getLocalBroadcastManager().registerReceiver(receiver, filter);
	}

	public final void initView() {
		dragButton = (Button) findViewById(R.id.drag_Btn);
		dragButton.setVisibility(View.VISIBLE);
		dragButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// beginClick and endClick are paired through try/finally, so endClick runs even if
				// the click handling throws.
				ClickTracer.beginClick(v);
				try {
					// Sorting needs at least two packages; with one or none, a toast is shown
					// instead. This count comes from getEmojiPkgs, not from the getAllEmojiPkgs
					// call that fills the list.
					if (EmojiDao.getInstance(context).getEmojiPkgs().size() > 1) {
						Intent it = new Intent();
						it.setClass(context, MyEmojiActivityNew.class);
						startActivity(it);
					} else {
						ToastUtil.show(context.getResources().getString(R.string.no_sortable_emoji));
					}
				} finally {
					ClickTracer.endClick();
				}
			}
		});

		topText = (TextView) findViewById(R.id.top_show_text);
		remindLayout = (RelativeLayout) findViewById(R.id.remind);
		emptyImage = (ImageView) findViewById(R.id.imageview);

		downloadButton = (Button) findViewById(R.id.downloadEmoji);
		downloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClickTracer.beginClick(v);
				try {
					// On the default server this click opens nothing.
					if (!StringUtil.isDefaultServer()) {
						NoticeManager.getInstance(context).updateStatusByType(8, 0);
						Intent intent = new Intent();
						intent.setClass(context, ProductListActivity.class);
						intent.putExtra("showType", 0);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						MyDownEmojiActivity.this.context.startActivity(intent);
					}
				} finally {
					ClickTracer.endClick();
				}

			}
		});

		ImageLoader.loadOriginalSize(R.drawable.pic_empty, emptyImage, context);

		listView = (ListView) findViewById(R.id.my_down_emoji);
		emojiList = EmojiDao.getInstance(context).getAllEmojiPkgs();
		adapter = new EmojiDownloadAdapter(context, emojiList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ClickTracer.beginItemClick(view, position);
				try {
					// The Product is read from the tag on the row's name view rather than looked
					// up by position, so the cast needs that tag to be a Product or null.
					Product p = (Product) view.findViewById(R.id.down_emoji_name).getTag();
					Intent intent = new Intent();
					intent.setClass(context, EmojiPicDetailActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("Product", p);
					MyDownEmojiActivity.this.context.startActivity(intent);
				} finally {
					ClickTracer.endItemClick();
				}

			}
		});
	}

	public class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action_emoji_download".equals(action)
					|| "action_emoji_refresh".equals(action)) {
				// The receiver's context parameter shadows the activity field here, so the DAO is
				// looked up with the context passed to the broadcast.
				emojiList = EmojiDao.getInstance(context).getAllEmojiPkgs();
				adapter.setEmojis(emojiList);
				// A non-empty list shows the header and hides the empty-state panel and download
				// button; an empty list does the reverse. onResume repeats the same switch.
				if (emojiList.size() != 0) {
					topText.setVisibility(View.VISIBLE);
					remindLayout.setVisibility(View.GONE);
					downloadButton.setVisibility(View.GONE);
				} else {
					topText.setVisibility(View.GONE);
					remindLayout.setVisibility(View.VISIBLE);
					downloadButton.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up package changes made while the screen was hidden,
		// without waiting for a broadcast.
		emojiList = EmojiDao.getInstance(context).getAllEmojiPkgs();
		adapter.setEmojis(emojiList);
		if (emojiList.size() != 0) {
			topText.setVisibility(View.VISIBLE);
			remindLayout.setVisibility(View.GONE);
			downloadButton.setVisibility(View.GONE);
		} else {
			topText.setVisibility(View.GONE);
			remindLayout.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			AppContext.getLocalBroadcastManager().unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
		// The static counter is reset when this screen is destroyed. Because it is static, all
		// instances share it and it outlives this one.
		down = 0;
	}

	public static int down = 0;

}
