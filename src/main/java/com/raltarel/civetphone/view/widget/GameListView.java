/*
 * A ListView whose header, inflated from game_header, holds a Banner pager, two count labels and a
 * GridView inside a horizontal scroller. setAdapter feeds the main rows and the not-downloaded
 * count label. setGridAdapter feeds the grid and the downloaded count label. setPageAdapter or
 * setHeadPagerAdapter feed the banner. setType should run before both adapter setters, because the
 * labels are built from downloadedLabel and undownloadedLabel; until then those are null and
 * String.valueOf writes "null". Grid columns are sized from the screen width, so about four and a
 * half fit on screen.
 */
package com.raltarel.civetphone.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.config.AppConfig;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.model.bean.BannerItem;
import app.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏列表样式
 */
@SuppressLint("NewApi")
public class GameListView extends ListView {

	/**
	 * Type 2 selects the app strings and type 1 the game strings. Any other type leaves both
	 * labels as they were.
	 */
	public void setType(int type){
		if(type == 2){
			downloadedLabel = context.getResources().getString(R.string.downloaded_app_name);
			undownloadedLabel = context.getResources().getString(R.string.undownload_app_name);
		}
		else if(type == 1){
			downloadedLabel = context.getResources().getString(R.string.downloaded_game_name);
			undownloadedLabel = context.getResources().getString(R.string.undownload_game_name);
		}
	}
	
	
	private View header;
	private Banner banner;
	private GridView gridView;
	private TextView haveGroupLabel;
	private TextView notGroupLabel;
	public HorizontalScrollView gameHorizontalScroll;
	private ListAdapter gridAdapter;
	private ListAdapter adapter;
	private PagerAdapter pagerAdapter;
	private AdapterView.OnItemClickListener itemClickListener;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private View.OnCreateContextMenuListener contextMenuListener;
	private Context context;
	private int columnWidth = 0;
	/**
	 * The screen width is divided by this ratio, so a 1080 px wide display gives columns of 1080 /
	 * 4.5 = 240 px.
	 */
	private float columnRatio = (float) 4.5;
	boolean bannerTouched = false;

	private String downloadedLabel;
	private String undownloadedLabel;
	
	public GameListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public GameListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public GameListView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	/**
	 * The list argument is not used.
	 */
	public GameListView(Context context, ArrayList<String> headPagerViews) {
		this(context);
	}

	@SuppressLint("NewApi")
	private void init() {
		// Must run before setColumnWidth below, which reads columnWidth.
		getColumnWidth();
		
		header = LayoutInflater.from(context).inflate(R.layout.game_header, null, true);
		this.addHeaderView(header);

		banner = (Banner) header.findViewById(R.id.game_image_pager);
		banner.setOnTouchListener(new BannerTouchListener(this));

		haveGroupLabel = (TextView) header.findViewById(R.id.game_have_groupname);
		notGroupLabel = (TextView) header.findViewById(R.id.game_not_groupname);
		
		gameHorizontalScroll = (HorizontalScrollView) header.findViewById(R.id.game_horizontal);

		gridView = (GridView) header.findViewById(R.id.game_gridview);
		
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setColumnWidth(columnWidth);
		// itemClickListener is still null at this point; setOnGridItemClickListener attaches the
		// real listener later.
		gridView.setOnItemClickListener(itemClickListener);

		// A transparent selector hides the row highlight, and setItemsCanFocus lets focusable
		// views inside rows take focus.
		this.setSelector(new ColorDrawable(0));
		this.setItemsCanFocus(true);
	}

	private void getColumnWidth() {
		Point point = new Point();
		AppContext.display.getSize(point);
		// The cast truncates, so 1000 / 4.5 = 222.2 gives 222.
		this.columnWidth = (int) (point.x / this.columnRatio);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		// adapter must not be null, since getCount is called on it. The count shown is the
		// adapter's own count and does not include the header.
		notGroupLabel.setText(new StringBuilder(String.valueOf(undownloadedLabel)).append("(").append(adapter.getCount()).append(")").toString());
		super.setAdapter(this.adapter);
	}

	/**
	 * 初始化GridView的 Adapter
	 * 
	 * @param gridAdapter
	 */
	public void setGridAdapter(ListAdapter gridAdapter) {
		this.gridAdapter = gridAdapter;
		if (this.gridAdapter != null) {
			haveGroupLabel.setText(new StringBuilder(String.valueOf(downloadedLabel)).append("(").append(this.gridAdapter.getCount()).append(")").toString());
			
			ViewGroup.LayoutParams params=gridView.getLayoutParams();
			// Each item gets one column in a single row, so the grid is as wide as all its columns
			// together; for example, 5 items at 240 px give 1200 px, and the horizontal scroller
			// pans across it. A null adapter changes nothing.
			params.width = this.columnWidth*this.gridAdapter.getCount();
			gridView.setLayoutParams(params);
				
			gridView.setNumColumns(this.gridAdapter.getCount());
			gridView.setAdapter(this.gridAdapter);
		}
	}
	
	/**
	 * 初始化ViewPager的Adapter
	 * @param pagerAdapter
	 */
	public void setHeadPagerAdapter(PagerAdapter pagerAdapter) {
		this.pagerAdapter = pagerAdapter;
		if(this.pagerAdapter != null) {
			banner.setAdapter(this.pagerAdapter);
		}
	}
	
	/**
	 * 设置ViewPager的OnPageChangeListener
	 * @param listener
	 */
	public void setHeadPagerChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
		if(this.banner != null)  {
			this.banner.setOnPageChangeListener(this.pageChangeListener);
		}
	}
	
	public void setPagerViews(List<View> views) {
		this.banner.setDisplayViews(views);
	}

	/**
	 * 设置GridView的点击事件监听
	 * 
	 * @param listener
	 */
	public void setOnGridItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
		if (this.gridView != null) {
			this.gridView.setOnItemClickListener(this.itemClickListener);
		}
	}

	/**
	 * 设置GridView的长按点击事件监听
	 * 
	 * @param listener
	 */
	public void setOnGridLongClickListener(AdapterView.OnItemLongClickListener listener) {
		// The long-click listener is not stored, so it applies only to the current gridView.
		if (this.gridView != null) {
			this.gridView.setOnItemLongClickListener(listener);
		}
	}

	/**
	 * 设置GridView创建ContextMenu事件监听
	 * 
	 * @param listener
	 */
	public void setOnGridCreateContextMenuListener(View.OnCreateContextMenuListener listener) {
		this.contextMenuListener = listener;
		if (this.gridView != null) {
			gridView.setOnCreateContextMenuListener(this.contextMenuListener);
		}
	}

	/**
	 * Each call builds a new adapter over the given list. The Banner receives it through
	 * setBannerAdapter rather than setAdapter.
	 */
	public void setPageAdapter(List<BannerItem> banners) {
		BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(banners);
		banner.setBannerAdapter(bannerPagerAdapter);
	}
	
	/**
	 * 设置headPager的adapter
	 */
	private final class BannerPagerAdapter extends PagerAdapter {

		private List<BannerItem> banners = null;

		/**
		 * Three ImageViews are created once and reused for every position.
		 */
		private List<ImageView> imageViews = null;
		
		public BannerPagerAdapter(List<BannerItem> banners) {
			this.banners = banners;
			imageViews = new ArrayList<ImageView>();
			for (int i = 0; i < 3; ++i) {// 加载3个view
				ImageView imageView = new ImageView(context);
				imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageViews.add(imageView);
			}
		}

		/**
		 * Nothing is removed, so the three views stay attached to the pager and are reused.
		 */
		@Override
		public final void destroyItem(ViewGroup container, int position, Object view) {
			// 只显示3个view
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// Position 7 with 3 banners uses view 1 and banner 1. A reused view may already be in
			// the container, in which case addView throws IllegalStateException; the empty catch
			// swallows it, so the same view is returned again.
			ImageView imageView = imageViews.get(position % 3);
			BannerItem banner = banners.get(position % banners.size());
			ImageLoader.load(context, AppConfig.imageOptions, banner.imageUrl, imageView);
			try {
				((ViewPager) container).addView(imageView);
			} catch (Exception e) {
			}
			return imageView;
		}

		@Override
		public final int getCount() {
			// With two or more banners the count is Integer.MAX_VALUE, so the pager can keep
			// scrolling, and positions wrap through the modulo in instantiateItem. An empty or
			// single-item list gives 0 or 1, so a modulo by zero is never reached.
			if (banners == null) {
				return 0;
			} else if (banners.size() <= 1) {
				return banners.size();
			} else {
				return Integer.MAX_VALUE;
			}
		}

		@Override
		public final boolean isViewFromObject(View view, Object obj) {
			// Each page's key object is its own ImageView.
			return view == obj;
		}
	}

}
