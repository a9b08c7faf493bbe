/*
 * An ExpandableListView for the contacts page that always carries an inflated header of shortcut
 * entries and a one-pixel gray footer line. Every constructor runs initViews, which adds both and
 * looks up the header's entry layouts so the set…Click methods can attach listeners later.
 * setAdapter lets a flat ArrayAdapter of strings drive the list by wrapping it as groups without
 * children and forwarding its change notifications.
 */
package com.raltarel.civetphone.view.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.ContactItem;
import com.raltarel.civetphone.view.widget.util.DisplayUtil;

import java.util.ArrayList;

/**
 * 主界面中通讯录的ExpandableListView
 */
public class MainPagerContactListView extends ExpandableListView {

    private Context context;//上下文
    private LinearLayout newFriendLayout;//新的朋友布局控件
    private ImageView newFriendBadge;//新朋友提示图标
    private LinearLayout groupChatLayout;//群聊布局控件
    private LinearLayout publicPlatformLayout;//公共平台布局控件
    private LinearLayout tagLayout;//标签布局控件
    private LinearLayout phoneMeetingLayout;//电话会议布局控件

    /**
     * Entry views are looked up inside this inflated header rather than among the list's own
     * children.
     */
    private View headerView;
    private View boundLine;
    private View topGroupChatLayout, topSubscriptionLayout, topPublicPlatformLayout, topPhoneMeetingLayout;

    /**
     * 构造
     * @param context   上下文
     * @param items 通讯录好友列表
     */
    public MainPagerContactListView(Context context, ArrayList<ContactItem> items) {
        // Delegates to the one-argument constructor, so this form gets the same header and footer.
        this(context);
    }

    /**
     * 构造
     * @param context   上下文
     */
    public MainPagerContactListView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * 构造
     * @param context   上下文
     * @param attrs  构造参数
     */
    public MainPagerContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * 构造
     * @param context   上下文
     * @param attrs 构造参数
     * @param defStyle  构造参数
     */
    public MainPagerContactListView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // The header and footer are added in the constructor, which always runs before setAdapter;
        // older Android versions reject addHeaderView once an adapter is set.
        headerView = LayoutInflater.from(context).inflate(R.layout.mainpager_contact_header, null, true);
        addHeaderView(headerView);
        View footerView = new View(context);

        // The footer is full width and 1 px tall, so its opaque light-gray background draws a thin
        // line after the last row.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        footerView.setLayoutParams(params);
        footerView.setBackgroundColor(Color.argb(255, 224, 224, 224));
        addFooterView(footerView);


        BitmapDrawable bitmap_searchText = (BitmapDrawable) getResources().getDrawable(R.drawable.icon_menu_search);
        Bitmap bitmapOrg = bitmap_searchText.getBitmap();
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(
                bitmapOrg, DisplayUtil.dpToPx(getResources(), 25),
                DisplayUtil.dpToPx(getResources(), 25), true));//设置图片


        boundLine = findViewById(R.id.bound_line);


        // These lookups search only headerView; an id missing from the layout leaves the field
        // null, which the click setters check for.
        newFriendLayout = (LinearLayout) headerView.findViewById(R.id.newfriend_layout);
        newFriendBadge = (ImageView) findViewById(R.id.friend_new);
        groupChatLayout = (LinearLayout) headerView.findViewById(R.id.groupchat_layout);
        publicPlatformLayout = (LinearLayout) headerView.findViewById(R.id.publicplatform_layout);
        tagLayout = (LinearLayout) headerView.findViewById(R.id.tag_layout);
        phoneMeetingLayout = (LinearLayout) headerView.findViewById(R.id.creatPhoneMetting);

        topPhoneMeetingLayout = headerView.findViewById(R.id.top_creatPhoneMetting);
        topSubscriptionLayout = headerView.findViewById(R.id.top_subscription_layout);
        topPublicPlatformLayout = headerView.findViewById(R.id.top_publicplatform_layout);
        topGroupChatLayout = headerView.findViewById(R.id.top_groupchat_layout);

        setSelector(new ColorDrawable(0));  //防止点击时出现莫名其妙的背景
        setItemsCanFocus(true);   //可以获取焦点，防止在拉动时出现背景莫名闪现
    }

    /**
     * An ArrayAdapter argument selects this overload, since ExpandableListView's
     * setAdapter(ListAdapter) throws a RuntimeException. The wrapper turns each adapter item into
     * a group.
     */
    public void setAdapter(final ArrayAdapter<String> adapter) {
        final BaseExpandableListAdapter wrapper = new BaseExpandableListAdapter() {
            @Override
            public int getGroupCount() {
                return adapter.getCount();
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                // With no children, groups never expand, so the child methods have no real child
                // to describe.
                return 0;
            }

            @Override
            public Object getGroup(int groupPosition) {
                return adapter.getItem(groupPosition);
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return null;
            }

            @Override
            public long getGroupId(int groupPosition) {
                // Group ids come straight from the adapter, so hasStableIds can forward the
                // adapter's own answer.
                return adapter.getItemId(groupPosition);
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return 0;
            }

            @Override
            public boolean hasStableIds() {
                return adapter.hasStableIds();
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                // Each group row is the view the ArrayAdapter builds, with convertView passed
                // through for recycling.
                return adapter.getView(groupPosition, convertView, parent);
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                return null;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return false;
            }
        };
        // Forwards the adapter's notifyDataSetChanged and notifyDataSetInvalidated to the wrapper,
        // so the list refreshes when the strings change.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                wrapper.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                wrapper.notifyDataSetInvalidated();
            }
        });
        // Hands the wrapper to the superclass's ExpandableListAdapter version of setAdapter.
        super.setAdapter(wrapper);
    }

    /**
     * 新朋友控件显示提示
     *
     * @param count
     */
    public void setShowNews(int count) {


        // Any count above zero shows the badge; zero or a negative count hides it with GONE, so it
        // takes no space.
        if (count > 0) {

            newFriendBadge.setVisibility(View.VISIBLE);
        } else {
            newFriendBadge.setVisibility(View.GONE);
        }
    }

    /**
     * 新朋友控件点击事件
     * @param onClickListener   新朋友控件点击事件
     */
    public void setNewFriendClick(OnClickListener onClickListener) {
        // The field is null when the header layout lacks this id, and the listener is then
        // dropped.
        if (newFriendLayout != null) {
            newFriendLayout.setOnClickListener(onClickListener);
        }
    }

    /**
     * 群聊点击事件
     * @param onClickListener   群聊点击事件
     */
    public void setGroupClick(OnClickListener onClickListener) {
        if (groupChatLayout != null) {
            groupChatLayout.setOnClickListener(onClickListener);
        }
    }

    /**
     * 公共平台控件点击事件
     * @param onClickListener   公共平台控件点击事件
     */
    public void setPublicPlatformClick(OnClickListener onClickListener) {
        if (publicPlatformLayout != null) {
            publicPlatformLayout.setOnClickListener(onClickListener);
        }
    }

    /**
     * 设置电话会议控件点击事件
     * @param onClickListener   电话会议控件点击事件
     */
    public void setCreatPhoneMettingClick(OnClickListener onClickListener) {
        if (phoneMeetingLayout != null) {
            phoneMeetingLayout.setOnClickListener(onClickListener);
        }
    }

    /**
     * 设置标签控件点击事件
     * @param onClickListener   标签控件点击事件
     */
    public void setTagClick(OnClickListener onClickListener) {
        if (tagLayout != null) {
            tagLayout.setOnClickListener(onClickListener);
        }
    }


}
