/*
 * Lists the image messages of one chat room in a grid and opens the image viewer at the tapped
 * position. onCreate runs findView, parseIntent and setupGrid in that order, because setupGrid
 * needs both the views and the loaded list. parseIntent reads the room id and caller, and loads
 * the images from MessageDao only when mediaList is still null. setupGrid switches between the
 * grid and an empty placeholder and sizes the cells so the columns and gaps fill the screen width.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.IMMessage;

import app.gallery.ChatMediaAdapter;
import app.store.MessageDao;
import trace.ClickTracer;
import app.util.ImageLoader;

import java.util.ArrayList;

public class ChatMediaGridActivity extends BaseActivity{
	public GridView gridView;
	public ChatMediaAdapter adapter;
	public LinearLayout emptyLayout;
	public ImageView emptyImage;
	public TextView emptyDesc;

	public ArrayList<IMMessage> mediaList;
	public String roomId;// 用户的ID
	public String from;
	
	@SuppressLint("NewApi")
	public final void setupGrid(){
		
		// A null list and an empty list both show the placeholder, but the adapter is still built
		// and attached below.
		if (mediaList != null && mediaList.size()>0) {
			gridView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}else {
			gridView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int mNumColumns = getResources().getInteger(R.integer.chat_media_gridiew_numColumn);
		int mItemPadding = getResources().getDimensionPixelOffset(R.dimen.chat_media_gridview_spacing);
		// Leaves one gap before each column plus one after the last. For example, a width of 1080,
		// 3 columns and a spacing of 6 give (1080 - 4*6)/3 = 352, and integer division drops any
		// remainder.
		int mItemWidth = (screenWidth - (mNumColumns+1)*mItemPadding)/mNumColumns;
		gridView.setHorizontalSpacing(mItemPadding);
		gridView.setVerticalSpacing(mItemPadding);
		adapter = new ChatMediaAdapter(getApplicationContext(), mediaList,mItemWidth);
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				ClickTracer.beginItemClick(arg1, arg2);
				try {
					// Finishes any image viewer that is already open before a new one is started
					// at the tapped position.
					if (ChatImageActivity.getInstance()!=null) {
						ChatImageActivity.getInstance().finish();
					}
					if("chatImage".equals(from)){//从聊天图片进入相册时，关闭当前相册页面
						finish();
					}
					Intent intent = new Intent(getApplicationContext(), ChatImageActivity.class);
					// Only the room id and the adapter position are passed, so the viewer must
					// find the image from these two values.
					intent.putExtra("roomId", roomId);
					intent.putExtra("position", arg2);
					startActivity(intent);
				} finally {
					ClickTracer.endItemClick();
				}
			}
		});
		
	}

	public final void parseIntent(){
		Bundle bundle = getIntent().getExtras();
		roomId = bundle.getString("roomId");
		from = bundle.getString("from");
		// Loads from the store only once, and a list already set on the field is kept as it is.
		if (mediaList==null) {
			mediaList = MessageDao.getInstance(this).getImageMessages(roomId);
		}
	}
	
	public final void findView(){
		gridView = (GridView)findViewById(R.id.gridview);
		emptyLayout = (LinearLayout)findViewById(R.id.empty_show);
		emptyImage = (ImageView)findViewById(R.id.todo_img);
		emptyDesc = (TextView)findViewById(R.id.todo_desc);
		// The placeholder image and text are set up front, whether or not the grid ends up empty.
		ImageLoader.loadOriginalSize(R.drawable.pic_empty, emptyImage, context);
		emptyDesc.setText(context.getResources().getString(R.string.chat_image_empty));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.chat_media_gridview);
		initTopBar(getResources().getString(R.string.chat_image));
		findView();
		parseIntent();
		setupGrid();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	
	
	
}
