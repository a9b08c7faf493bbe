/*
 * Shows a list of MenuItemInfo entries as a four-column grid of icon cells, each with a name and,
 * in some cases, a new or hot badge. initView sets up the grid and installs the inner FuncAdapter.
 * The adapter reads functionList on every call, so the list can come from the constructor or be
 * assigned before the grid binds. For each cell the adapter loads the icon through ImageUtils and
 * picks the label, which for ChannelService items comes from the SubscribeManager record when one
 * exists. It tints the label by AppContext.themeIndex and stores the MenuItemInfo under
 * R.id.tag_oafunc, so the shared functionClickListener can tell which item was tapped.
 */
package com.raltarel.view.widget.OAFunc;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;

import app.store.SubscribeManager;

import java.util.List;

import app.model2.MenuItemInfo;
import app.model2.SubscribeMainBean;

import util.DateUtil;
import app.util.ImageUtils;

import logging.Logger;

public class OAFuncGridView extends GridView {
    public Context     context    = null;
    public List<MenuItemInfo>        functionList;
    /**
     * Read only by initView, so assigning it after construction does not change the column count
     * of an existing grid.
     */
    public int         numColumns = 4;
    // adapter
    public FuncAdapter adapter;
    public LayoutInflater                   inflater;

    public BitmapFactory.Options            options;
    // 表情数组资源文件数组
    public String[]                         emojiContent;
    // 功能点击监听
    public OnClickListener                  functionClickListener;

    public OAFuncGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The XML constructors leave functionList unset, so the grid shows no cells until it is
     * assigned.
     */
    public OAFuncGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Stores the list before initView so the adapter installed there sees it on the first layout
     * pass.
     */
    public OAFuncGridView(Context context, List<MenuItemInfo> functionList) {
        super(context);
        this.functionList = functionList;
        initView(context);
    }

    public final void initView(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize = 1;

        setClickable(true);
        // A ColorDrawable of colour 0 is fully transparent, so pressed or focused cells draw no
        // selector highlight.
        setSelector(new ColorDrawable(0));
        setFocusable(true);
        adapter = new FuncAdapter();
        setAdapter(adapter);
        // The width is given in raw pixels, not dp.
        setColumnWidth(90);
        this.setNumColumns(numColumns);
        ImageView view = new ImageView(this.context);
        // 设置布局 水平居中
        android.widget.AbsListView.LayoutParams lp = new android.widget.AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The grid fills its parent's width and takes its height from its content.
        setLayoutParams(lp);
        this.setGravity(Gravity.CENTER);
    }

    public class FuncAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null functionList counts as empty, so the grid can be laid out before the list is
            // assigned.
            return functionList == null ? 0 : functionList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the MenuItemInfo; click handlers reach the item through
            // the R.id.tag_oafunc view tag instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Logger.log(Log.DEBUG, "dbg============getView========");
            ViewHolder holder = null;
            View view = null;
            // Cells are recycled: a new one inflates oa_item and caches its three child views in a
            // ViewHolder on the plain tag, and a reused one takes them back from that tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.oa_item, null);
                holder.stateView = (ImageView) convertView.findViewById(R.id.iv_state);
                holder.appView = (ImageView) convertView.findViewById(R.id.iv_app);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            view = convertView;
            String expireDate=functionList.get(position).getExpireDate();
            Logger.log(Log.DEBUG, "OAFuncGridView.OAFuncGridviewAdapter==============expireDate:"+expireDate+"---position:"+position);

            int label = functionList.get(position).getLabel();
            // The badge is hidden first on every bind, so a recycled cell does not keep the badge
            // of the item it showed before.
            holder.stateView.setVisibility(View.INVISIBLE);
            // A null or empty expire date skips the badge check entirely and the badge stays
            // hidden.
            if(expireDate!=null&&!expireDate.equals("")){
                long time=DateUtil.millisSince(expireDate);
                Logger.log(Log.DEBUG, "OAFuncGridView.OAFuncGridviewAdapter==============differ:"+time);
                // Only a negative result from DateUtil.millisSince lets the label choose a badge;
                // zero or a positive result leaves it hidden.
                if(time<0){
                    Logger.log(Log.DEBUG, "OAFuncGridView.OAFuncGridviewAdapter==============lable:"+label);
                    // Label 1 shows the new badge and 2 the hot badge; any other label, or a date
                    // that fails the check, leaves stateView hidden.
                    if (label ==1 ) {
                        holder.stateView.setVisibility(View.VISIBLE);
                        holder.stateView.setBackgroundResource(R.drawable.oa_item_new);
                    } else if (label == 2) {
                        holder.stateView.setVisibility(View.VISIBLE);
                        holder.stateView.setBackgroundResource(R.drawable.oa_item_hot);
                    } 
                }
            }
           
            // Loads the icon from the item's image URL into appView, passing selrano_icon1 to
            // ImageUtils as the fallback drawable.
            ImageUtils.loadAvatar(context, functionList.get(position).getImageUrl(), holder.appView, R.drawable.selrano_icon1);
            // equals is called on the item's module id, so that id must be non-null for every
            // item.
            if(functionList.get(position).getModuleId().equals("ChannelService")){
                String funcId=functionList.get(position).getOaFuncId();
                // The subscription record is looked up by the lower-cased function id, so ids that
                // differ only in case find the same record.
                funcId=funcId.toLowerCase();
                SubscribeMainBean subscribe=SubscribeManager.getInstance(context).getByUser(funcId);
                String name="";
                
                if(subscribe!=null){
                    name=subscribe.getSubContent();
                }
                
                // An empty name is treated like a missing one: with no record, or with a record
                // whose content is null or empty, the item's own name is shown.
                if(name==null||name.equals("")){
                     name=functionList.get(position).getName();
                }
                Logger.log(Log.DEBUG, "OAFuncGridviewAdapter.getView===================name:"+name);
                holder.nameView.setText(name);
                // Theme indices 0 and 1 use the same colour; any index other than 0, 1 or 2 leaves
                // the colour the view already had.
                if (AppContext.themeIndex == 0) {
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.input_view_bg_color));
                } else if (AppContext.themeIndex == 1) {
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.input_view_bg_color));
                }
                if (AppContext.themeIndex == 2) {
                    holder.nameView.setTextColor(context.getResources().getColor(com.artifex.R.color.text_main_color));
                }
                
            }else{
                String name = functionList.get(position).getName();
                // Outside ChannelService only a non-empty name is applied; a null or empty one
                // leaves the cell's text and colour as they were.
                if(name!=null&&!name.equals("")){
                    holder.nameView.setText(name);
                    holder.nameView.setText(name);
                    if (AppContext.themeIndex == 0) {
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.input_view_bg_color));
                    } else if (AppContext.themeIndex == 1) {
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.input_view_bg_color));
                    }
                    if (AppContext.themeIndex == 2) {
                        holder.nameView.setTextColor(context.getResources().getColor(com.artifex.R.color.text_main_color));
                    }
                }
            }
            

            // One listener is shared by all cells and is attached only when set, so cells already
            // bound get it only when they rebind. The handler finds the tapped item through
            // view.getTag(R.id.tag_oafunc), a keyed tag that does not replace the ViewHolder
            // stored in the plain tag.
            if (functionClickListener != null) {
                view.setOnClickListener(functionClickListener);
            }
            // 将每个功能项保存到view上
            view.setTag(R.id.tag_oafunc, functionList.get(position));
            return view;
        }

        public class ViewHolder {

            public ImageView stateView;
            public ImageView appView;
            public TextView nameView;
        }
    }

    public String[] getEmoji_content() {
        return emojiContent;
    }

    public OnClickListener getFunctionOnClickListener() {
        return functionClickListener;
    }

    public void setEmoji_content(String[] emoji_content) {
        emojiContent = emoji_content;

    }

    /**
     * 功能点击事件
     * 
     * @param functionClickListener
     */
    public void setFunctionOnClickListener(OnClickListener functionClickListener) {
        this.functionClickListener = functionClickListener;
    }

}
