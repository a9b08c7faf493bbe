/*
 * Shows one EmojiPage, held in the inherited pageBean, as a grid whose cells are images loaded
 * through ImageCache. init chooses which of the page's items to list, styles the grid and attaches
 * a new EmojiAdapter. The adapter inflates emoji_item cells and builds a file path under the app
 * files' emoji directory for each item. On the favorite page the "default" item becomes an add
 * button that opens MyFavoriteActivity, and every other item's image is loaded asynchronously.
 * Image taps go to the inherited imageOnClickListener, which gets the item from the image view's
 * plain tag.
 */
package com.raltarel.view.widget.emoji;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.MyFavoriteActivity;

import selrano.config.AppConstant;
import app.contact.ImageCache;
import selrano.emoji.EmojiItem;
import selrano.emoji.EmojiPage;
import logging.Logger;
import trace.ClickTracer;
import app.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid page of emoji in four columns. init reads pageBean, so it must already be non-null
 * when init runs.
 */
public class GIFEmojiGridview extends BaseEmojiGridview {
    /**
     * Replaced on every init call, so a reference kept from an earlier call points at an adapter
     * the grid no longer uses.
     */
    public EmojiAdapter adapter;
	public Context context = null;

	public GIFEmojiGridview(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		init(ctx);
	}

	public GIFEmojiGridview(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		init(ctx);
	}
	
	public GIFEmojiGridview(Context ctx, EmojiPage emoji) {
		super(ctx);
		// pageBean is assigned before init because init dereferences it at once.
		pageBean = emoji;
		init(ctx);
	}

	public final void init(Context ctx) {
		Logger.log(Log.DEBUG, "ron============================initEmojiGridview=");
		
		// colNum must be set before setNumColumns at the end of init reads it.
		colNum = 4;
		rowNum = 2;
		// The adapter's constructor and its click handler read context, so it has to be set before
		// the adapter is created below.
		context = ctx;
		
		// On gif pages every .png is listed first. A rank-2 .gif is then added only when no rank-2
		// .png shares its base name, and non-.png items of other ranks are appended as they come. Example:
		// a.png, a.gif and b.gif, all rank 2, give [a.png, b.gif]. Every path needs a dot, or
		// substring(-1) throws.
		if (pageBean.getFormat() == EmojiPage.EmojiFormat.gif) {
			
			// A new list is built, so the page's own item list is never reordered or trimmed.
			List<EmojiItem> testEmojiBean = new ArrayList<EmojiItem>();
			for (int y = 0; y<pageBean.getItems().size(); y++) {
				String test_path= pageBean.getItems().get(y).getEmojiPath();
				// The extension is compared with its dot and case-sensitively, so "a.PNG" is not
				// picked up here.
				if (test_path.substring(test_path.lastIndexOf(".")).equals(".png")) {
					testEmojiBean.add(pageBean.getItems().get(y));
				}
			}
			
			for (int x = 0; x<pageBean.getItems().size(); x++) {
				// In the rank-2 branch only .gif items can be added, because rank-2 .png items
				// were already added by the first loop; a rank-2 item with any other extension,
				// such as .jpg, is dropped from the grid.
				if (pageBean.getItems().get(x).getRank() == 2) {
					String path= pageBean.getItems().get(x).getEmojiPath();
					if (path.substring(path.lastIndexOf(".")).equals(".gif")) {
						boolean bswap = false;
						// The scan covers the whole png list for each gif, and only rank-2 pngs
						// count as twins; a rank-1 a.png does not hide a rank-2 a.gif.
						for (int i = 0; i<testEmojiBean.size(); i++) {
							if (testEmojiBean.get(i).getRank() == 2) {
								  String test_path_x= testEmojiBean.get(i).getEmojiPath();
								  // Base names drop only the last extension, so "x.y.gif" is
								  // compared as "x.y".
								  test_path_x = test_path_x.substring(0, test_path_x.lastIndexOf("."));
								  String test_path_c= path.substring(0, path.lastIndexOf("."));
								  if (test_path_x.equals(test_path_c)) {
									  bswap = true;
									  break;
								  }
							}
						}
						if (!bswap)
							testEmojiBean.add(pageBean.getItems().get(x));
					}
				} else if (!pageBean.getItems().get(x).getEmojiPath().endsWith(".png")) {
					testEmojiBean.add(pageBean.getItems().get(x));
				}
			}
			
			adapter = new EmojiAdapter(testEmojiBean);
		} else {
			// Non-gif pages hand the page's own list to the adapter, so later changes to that list
			// show up on the next redraw.
			adapter = new EmojiAdapter(pageBean.getItems());
		}
		
		setAdapter(adapter);
		// With STRETCH_COLUMN_WIDTH the 90-pixel width is only a base; the columns widen to share
		// the grid's full width.
		setColumnWidth(90);
		setBackgroundColor(Color.TRANSPARENT);
		setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		// A zero cache color hint and a transparent selector keep the transparent background from
		// being painted over while scrolling or pressing.
		setCacheColorHint(0);
		setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		setNumColumns(colNum);
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER);
	}

	@Override
	public EmojiPage getEmojiPageBean() {
		return pageBean;
	}
	
	public class ViewHolder2 {
		 public ImageView imageView;
		 public TextView nameView;
	}

	/**
	 * An inner class that reads the outer view's context and pageBean, so it only works inside a
	 * GIFEmojiGridview whose init has set context.
	 */
	public class EmojiAdapter extends BaseAdapter {
		public List<EmojiItem> emojiBeans;
		public LayoutInflater inflater;

		public EmojiAdapter(List<EmojiItem> beans) {
			emojiBeans = beans;
			inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list yields zero cells, so getView is never asked for a position.
			return (emojiBeans != null ? emojiBeans.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			if (emojiBeans != null) {
				
				Logger.log(Log.DEBUG, "ron============================ emojiBeans.size()="+emojiBeans.size());
				// A position outside the list throws IndexOutOfBoundsException.
				return emojiBeans.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they do not stay with an item if the list changes.
			return position;
		}
  
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			
			final EmojiItem emojiBean = (EmojiItem) getItem(position);
			Logger.log(Log.DEBUG, "ron============================getAllEmoji="+emojiBean.getEmojiPath());
			
			ViewHolder2 holder = null;
			
			if (view == null) {
				holder = new ViewHolder2();
				// Inflating with a null root drops the layout root's own layout params; the grid
				// gives the cell its default params instead.
				view = inflater.inflate(R.layout.emoji_item, null);
				holder.imageView = (ImageView) view.findViewById(R.id.emoji_image);
				holder.nameView = (TextView) view.findViewById(R.id.emoji_name);
				ViewGroup.LayoutParams layoutParam = holder.imageView.getLayoutParams();
		        holder.imageView.setLayoutParams(layoutParam);
				view.setTag(holder);
			} else {
				// The cell's plain tag holds the holder, while its image view's tags hold the
				// item, so the two do not clash.
				holder = (ViewHolder2)view.getTag();
			}
			
			Logger.log(Log.DEBUG, "ron-------- ===================getEmojiPkgName= : "+pageBean.getPageName());
			Logger.log(Log.DEBUG, "ron-------- ===================defauslt= : "+emojiBean.getEmojiUrl());
			String Path = "";
		    // Real favorites are read from the shared favorite folder; every other item comes from
		    // a folder named by its emoji key. Example: key k and path a.png give
		    // appFilesPath/emojiDir/k/a.png.
		    if (pageBean.getPageName().equals("favorite") && !emojiBean.getEmojiUrl().equals("default")){
		    	 // a .gif favorite is read from the .png file of the same name
		    	 String fileName = emojiBean.getEmojiPath().substring(emojiBean.getEmojiPath().lastIndexOf("."),emojiBean.getEmojiPath().length()).equals(".gif")
		    	 		? emojiBean.getEmojiPath().substring(0, emojiBean.getEmojiPath().lastIndexOf(".")) + ".png"
		    	 		: emojiBean.getEmojiPath();
		    	 Path =AppConstant.appFilesPath + File.separator + ImageUtils.emojiDir + File.separator 
		                + "favorite" + File.separator
		                + fileName;
		    	 Logger.log(Log.DEBUG, "ron-------- ===================emojiBean.getEmojiUrl()== : "+emojiBean.getEmojiUrl());
		     } else {
				Logger.log(Log.DEBUG, "ron-------- ===================emojiBean= : "+emojiBean);
		    	 Path =AppConstant.appFilesPath + File.separator +
			                ImageUtils.emojiDir + File.separator +emojiBean.getEmojiKey()+ File.separator
			                 + emojiBean.getEmojiPath();
					Logger.log(Log.DEBUG, "ron-------- ===================emojiBean.getEmojiUrl()== : "+emojiBean.getEmojiUrl());
		     }
			
			if (emojiBean.getEmojiUrl().equals("default") && pageBean.getPageName().equals("favorite")){
				 holder.imageView.setImageResource(R.drawable.add_emoji);
				 // Retagging the recycled image view makes a late callback for its previous item
				 // fail the identity check, so that image cannot land on the add button.
				 holder.imageView.setTag(R.id.emoji_image, emojiBean);
				 holder.imageView.setOnClickListener(
		                    new View.OnClickListener(){
									@Override
									public void onClick(View v) {
										ClickTracer.begin(v);
							try{	
	                            //跳转到emoji列表
	                            Intent intent = new Intent();
	                            intent.setClass(context, MyFavoriteActivity.class);
	                            context.startActivity(intent);
							}finally{ClickTracer.end();}
		                    }
		                    
		                });
			} else {	
				
				 String imageUrls = emojiBean.getEmojiUrl();
				 // length() is 0 for a missing file as well as an empty one, so both fall back to
				 // the favorite folder. The url segment keeps its leading slash, so "…/x/y.png"
				 // gives "favorite//y.png", and a url with no slash throws from substring(-1).
				 if (new File(Path).length() == 0) {
					 Path =AppConstant.appFilesPath + File.separator +  
			          ImageUtils.emojiDir + File.separator +
			          "favorite" + File.separator +
			          emojiBean.getEmojiUrl().substring(emojiBean.getEmojiUrl().lastIndexOf("/"), emojiBean.getEmojiUrl().length());
				 }
			
		
				// A non-null return is shown at once, and the callback applies a drawable
				// delivered later if the cell still shows this item. When the return is null, the
				// recycled view is cleared until the callback arrives.
				holder.imageView.setTag(R.id.emoji_image, emojiBean);
				Drawable drawable = ImageCache.loadDrawableFromSource(Path, imageUrls, emojiBean.getEmojiKey(),
						emojiBean.getEmojiPath(), holder.imageView,
						new ImageCache.ImageCallback() {
							@Override
							public void onDrawableLoaded(Drawable drawable,
									ImageView imageView, String Url) {
								// The identity test uses == against the item captured by this
								// getView call, so a view recycled for another item ignores this
								// delivery.
								if (drawable != null && imageView.getTag(R.id.emoji_image) == emojiBean) {
									imageView.setImageDrawable(drawable);
								}	
							}
							@Override
							public void onBitmapLoaded(Bitmap bitmap, ImageView imageView) {}
						}, -1);
						
						
				holder.imageView.setImageDrawable(drawable);
				 holder.imageView.setOnClickListener(imageOnClickListener);
				 // All cells share imageOnClickListener; the tag is what ties this cell to its
				 // item.
				 holder.imageView.setTag(emojiBean);
			}
            
			return view;
		}
	}
	
}
