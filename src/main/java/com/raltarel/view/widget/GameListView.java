/*
 * A ListView whose header holds a Banner, two count labels and a one-row GridView inside a
 * HorizontalScrollView. The constructors build the header and size the grid columns from the
 * screen width. setType chooses the label titles, which setGridAdapter and setAdapter then show
 * with their adapters' item counts. ImagePagerAdapter makes the banner page through label holders
 * in a loop by mapping every position back onto three reused image views.
 */
package com.raltarel.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;

import app.model2.LabelHolder2;

import app.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class GameListView extends ListView {

    public ListAdapter adapter;

    public ListAdapter gridAdapter;

    public AdapterView.OnItemClickListener gridItemClickListener;

    public View.OnCreateContextMenuListener gridContextMenuListener;

    public GridView gridView;

    public int columnWidth = 0;

    /**
     * Screen widths per column: at 4.5, a display 1080 px wide gives columns of 240 px, so about
     * four and a half show at once.
     */
    public float columnDivisor = 4.5f;

    public View header;

    public TextView haveGroupLabel;
    public TextView notGroupLabel;
    public Banner banner;
    public Context context;
    public PagerAdapter headPagerAdapter;
    public boolean headTouched;
    public ViewPager.OnPageChangeListener pageChangeListener ;
    public String haveGroupTitle;
    public String notGroupTitle;
    /** The scrolling row of the grid; the screens show it only when the grid has items. */
    public HorizontalScrollView gridLayout, gridHeader;

    public GameListView(Context context) {
        this(context, null);
    }

    public GameListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public GameListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * Dereferences AppContext.windowDisplay, which must be set before any instance is built.
     * Changing columnDivisor later does not resize columns already set on the grid.
     */
    private void getColumnWidth(){
        Point size = new Point();
        AppContext.windowDisplay.getSize(size);
        columnWidth = (int) ((size.x) / columnDivisor);
    }


    @SuppressLint("NewApi")
    public final void initViews() {
        getColumnWidth();
        header = LayoutInflater.from(context).inflate(R.layout.game_header, null,true);
        this.addHeaderView(header);
        banner = (Banner) header.findViewById(R.id.game_image_pager);
        // Returns false so the banner still handles the touch. headTouched becomes true on
        // ACTION_CANCEL and false on any other action.
        banner.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                        headTouched = true;
                        break;
                    default:
                        headTouched = false;
                        break;
                }
                return false;
            }
        });
        haveGroupLabel = (TextView) header.findViewById(R.id.game_have_groupname);
        notGroupLabel = (TextView) header.findViewById(R.id.game_not_groupname);
        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) header.findViewById(R.id.game_horizontal);
        gridLayout = gridHeader = horizontalScrollView;
        gridView = (GridView) header.findViewById(R.id.game_gridview);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setColumnWidth(columnWidth);
        // gridItemClickListener is still null during construction, so this leaves the grid with no
        // listener; setOnGridItemClickListener supplies the real one.
        gridView.setOnItemClickListener(gridItemClickListener); 

        // A transparent selector hides row highlighting, and setItemsCanFocus lets focusable views
        // inside rows take focus.
        this.setSelector(new ColorDrawable(0));
        this.setItemsCanFocus(true);
    }

    /**
     * One column per item, with the grid as wide as all columns together, keeps every item in a
     * single row that scrolls sideways: 6 items at 240 px give a grid 1440 px wide. A null adapter
     * changes nothing. setType should run first so haveGroupTitle is set; Java prints a null title
     * as the word null.
     */
    public void setGridAdapter(ListAdapter adapter) {
        this.gridAdapter = adapter;
        if (gridAdapter != null) {
            haveGroupLabel.setText(haveGroupTitle+"("+gridAdapter.getCount()+")");
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.width = columnWidth * gridAdapter.getCount();
            gridView.setLayoutParams(params);
            gridView.setNumColumns(gridAdapter.getCount());
            gridView.setAdapter(gridAdapter);
        }
    }

    public void setHeadPagerAdapter(PagerAdapter headPagerAdapter) {
        this.headPagerAdapter = headPagerAdapter;
        if (headPagerAdapter != null) {
            banner.setAdapter(headPagerAdapter);
        }
    }

    public void setHeadPagerChangeListener(ViewPager.OnPageChangeListener pageChangeListener){
        this.pageChangeListener= pageChangeListener;
        if(banner!=null){
            banner.addOnPageChangeListener(pageChangeListener);
        }
    }

    public void setOnGridItemClickListener(AdapterView.OnItemClickListener gridItemClickListener) {
        this.gridItemClickListener = gridItemClickListener;
        if (null != gridView) {
            gridView.setOnItemClickListener(gridItemClickListener);
        }
    }

    public void setOnGridCreateContextMenuListener(
            View.OnCreateContextMenuListener menuListener) {
        this.gridContextMenuListener = menuListener;
        if (null != gridView) {
            gridView.setOnCreateContextMenuListener(gridContextMenuListener);
        }
    }

    /**
     * The listener is not stored, so it goes only to the grid as it is now.
     */
    public void setOnGridLongClickListener(
            AdapterView.OnItemLongClickListener longClickListener) {
        if (null != gridView) {
            gridView.setOnItemLongClickListener(longClickListener);
        }
    }

    /**
     * Each call builds a fresh ImagePagerAdapter, with its own three image views, from the given
     * holders.
     */
    public void setPageAdapter (List<LabelHolder2> itemHolders){
        ImagePagerAdapter adapter = new ImagePagerAdapter(itemHolders);
        banner.setBannerAdapter(adapter);
    }

    public void setPagerViews(List<View> adViews) {
        banner.setDisplayViews(adViews);
    }

    /**
     * @param type =1,游戏界面,2:应用界面
     */
    public void setType(int type){
        if(type==2){
            haveGroupTitle = context.getResources().getString(R.string.downloaded_app_name);
            notGroupTitle = context.getResources().getString(R.string.undownload_app_name);
        }else if(type==1){
            haveGroupTitle = context.getResources().getString(R.string.downloaded_game_name);
            notGroupTitle = context.getResources().getString(R.string.undownload_game_name);
        }
    }
    /**
     * adapter must not be null, since its count is read for the label before ListView receives it.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        notGroupLabel.setText(notGroupTitle+"("+adapter.getCount()+")");
        super.setAdapter(this.adapter);
    }

    // adapters
    public class ImagePagerAdapter extends PagerAdapter {
        /**
         * The list passed in, read by position modulo its size.
         */
        public List<LabelHolder2> items = null;

        /**
         * Three views are reused for every position, so at most three images are shown at once.
         */
        public List<ImageView> imageViews = null;

        public ImagePagerAdapter(List<LabelHolder2> banners) {
            this.items = banners;
            this.imageViews = new ArrayList<ImageView>();
            for (int i = 0; i < 3; i++) {
                ImageView imgView = new ImageView(context);
                imgView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
                imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageViews.add(imgView);
            }
        }

        /**
         * With two or more items the count is Integer.MAX_VALUE, so the banner can keep paging in
         * one direction; zero or one item gives the real size and no looping.
         */
        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            } else if (items.size() <= 1) {
                return items.size();
            } else {
                return Integer.MAX_VALUE;
            }
        }

        /**
         * The identity check works because instantiateItem returns the view itself as the page
         * key.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Example: with five items, position 7 uses view 7 % 3 = 1 and item 7 % 5 = 2.
            ImageView iv = imageViews.get(position % imageViews.size());
            LabelHolder2 bh = items.get(position % items.size());
            ImageLoader.loadDefault(context,bh.getLabel(), iv);
            // A reused view may already be in the container, in which case addView throws; that
            // exception is ignored and the view stays where it is.
            try {
                container.addView(iv);
            } catch (Exception e) {
            }
            return iv;
        }

        /**
         * Nothing is removed, so the three views stay in the container and later positions reuse
         * them.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

    }
    
    /**
     * Static accessor for the context stored at construction.
     */
    public static Context contextOf(GameListView view) {
        return view.context;
    }

}
