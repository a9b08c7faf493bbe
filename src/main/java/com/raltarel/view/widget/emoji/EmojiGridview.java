/*
 * Shows one page of emoji as image cells built from an EmojiPage's items, with the last cell
 * acting as the delete key. Every constructor sets the 3-by-7 size before initView, which reads
 * colNum for the column count and hands pageBean's item list to EmojiAdapter. For each cell the
 * adapter resolves the image resource from the emoji name through EmojiIndex, stores the EmojiItem
 * as the view's tag and attaches imageClickListener. The click handler then reads the tapped emoji
 * from that tag.
 */
package com.raltarel.view.widget.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raltarel.civetphone.R;

import selrano.emoji.EmojiIndex;
import selrano.emoji.EmojiItem;
import selrano.emoji.EmojiPage;

import java.util.List;

/**
 * 表情单页
 */
public class EmojiGridview extends BaseEmojiGridview {

    // 表情adapter
    public EmojiAdapter                     adapter;
    //点击事件
    public OnClickListener                  imageClickListener ;
    public OnTouchListener				   deleteOnTouchListener;
    public Context                          context            = null;

    // 表情数组资源文件数组
    public String[] emojiContent;

    public EmojiGridview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setSize(0);
        this.initView(context);
    }

    public EmojiGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setSize(0);
        this.initView(context);
    }

    public EmojiGridview(Context context, EmojiPage pageBean) {
        super(context);
        this.setSize(0);
        this.setEmojiPageBean(pageBean);
        this.initView(context);
    }
    /**
     * pageBean must already be set when this runs, since its item list is read here; only the
     * EmojiPage constructor sets it before the call.
     */
    public final void initView(Context context) {
        this.context = context;
        adapter = new EmojiAdapter(pageBean.getItems());
        this.setAdapter(adapter);
        this.setNumColumns(this.getCol_num());
        ImageView view = new ImageView(this.context);
        // 设置布局 水平居中
        this.setPadding(10, 10, 10, 10);
        this.setGravity(Gravity.CENTER);
    }
    
    public class EmojiAdapter extends BaseAdapter {
        public List<EmojiItem> items ;
        
        public EmojiAdapter(List<EmojiItem> items){
            this.items = items ;
        }

        public int getCount() {
            if (this.items != null) {
                return this.items.size();
            } else {
                return 0;
            }
        }

        public Object getItem(int position) {
            if (this.items != null) {
                return this.items.get(position);
            } else {
                return null;
            }
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            EmojiItem item = this.items.get(position);
            View view;
            // A new cell is a plain ImageView sized to its content, scaled to fit and padded 5 px
            // on image_to_dark; recycled cells keep these settings.
            if (convertView == null) {
                view = new ImageView(EmojiGridview.this.context);
                view.setLayoutParams(new android.widget.AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
                // 设置缩放效果
                ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_CENTER);
                // 设置背景
                view.setBackgroundResource(R.drawable.image_to_dark);
                // 设置距离
                view.setPadding(5,5,5,5);
            } else {
                view = convertView;
            }
         // 如果是最后一个则设置为删除按钮
            if (position == items.size()-1) {
                // Only the final position receives deleteOnTouchListener, so the delete behaviour
                // comes through touch events, while every cell, the last one included, also gets
                // the click listener.
                view.setOnTouchListener(deleteOnTouchListener);
            }
            // 根据表情名取得图片资源id
            int id_i = item.getRank();
            // The rank read just above is overwritten: the resource id looked up from the emoji
            // name is stored back into the item's rank and then used as the image.
            id_i = EmojiIndex.getResourceId(item.getEmojiName());
            item.setRank(id_i);
            // 加载图片
            ((ImageView)view).setImageResource(item.getRank());
         // 将每个表情的内容保存到表情的view上
            view.setTag(item);
            view.setOnClickListener(imageClickListener);
            return view;
        }
    }

    public OnTouchListener getDeleteOnTouchListener() {
        return deleteOnTouchListener;
    }

    public String[] getEmoji_content() {
        return emojiContent;
    }

    /**
     * Overrides the base accessors to use imageClickListener, the field getView attaches, so the
     * inherited imageOnClickListener field is not written by these accessors.
     */
    @Override
    public OnClickListener getImageOnClickListener() {
        return imageClickListener;
    }

    public int getxCount() {
        return this.getCol_num();
    }

    public int getyCount() {
        return this.getRow_num();
    }


    public void setDeleteOnTouchListener(OnTouchListener deleteOnTouch) {
        this.deleteOnTouchListener = deleteOnTouch;
    }

    public void setEmoji_content(String[] emoji_content) {
        this.emojiContent = emoji_content;
        
    }

    /**
     * 表情点击事件
     * 
     * @param imageOnClickListener
     */
    @Override
    public void setImageOnClickListener(OnClickListener imageOnClickListener) {
        this.imageClickListener = imageOnClickListener;
    }

    /**
     * Like setyCount, this only changes the stored count; initView has already applied the column
     * count to the grid.
     */
    public void setxCount(int xCount) {
        this.setCol_num(xCount);;
    }

    /**
     * 表情行数
     * 
     * @param yCount
     */
    public void setyCount(int yCount) {
        this.setRow_num(yCount);
    }

    public List<Object> getImagePieces() {
        return null;
    }
}
