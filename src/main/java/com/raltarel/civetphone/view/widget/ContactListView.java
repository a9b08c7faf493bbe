/*
 * Expandable list with a header, inflated from contact_header, that holds a search field and
 * several clickable layouts, and with a one-pixel divider added as a footer. Every constructor
 * runs initViews, which builds and wires these views once. The public setters then show or hide
 * parts of the header, or attach the caller's click listeners and text watchers to them.
 * setAdapter lets a flat ArrayAdapter of strings drive the list by wrapping it as childless groups
 * and forwarding its change notifications. The search text is read, set and cleared through the
 * header's field.
 */
package com.raltarel.civetphone.view.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextWatcher;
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

public class ContactListView extends ExpandableListView {
    /** 检索框添加*/
    private View headerView;
    /**
     * The context passed to the constructor, kept so initViews can inflate the header and create
     * the footer view.
     */
    private Context context;
    /**
     * The header's search field, package-visible. initViews gives it a SearchTextWatcher bound to
     * this list, and setEditTextClick can add more watchers.
     */
    SearchEditText searchEditText;
    private LinearLayout intentTeleLayout;
    private LinearLayout newFriendLayout;
    private LinearLayout groupChatLayout;
    private LinearLayout publicPlatformLayout;
    private LinearLayout subscriptionLayout;
    private LinearLayout phoneMeetingLayout;
    private LinearLayout searchBar;
    private View boundLine;
    private ImageView newFriendIcon;
    private ImageView clearIcon;
    ImageView searchCancelButton;
    private View topPhoneMeetingLayout;
    private View topSubscriptionLayout;
    private View topPublicPlatformLayout;
    private View topGroupChatLayout;
	


    public ContactListView(Context context, ArrayList<ContactItem> arraylist) {
        this(context);
    }

    public ContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ContactListView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ContactListView(final Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * 初始化
     */
    private void initViews() {
        // The header and footer are added during construction, before any adapter can be set.
        headerView = LayoutInflater.from(this.context).inflate(R.layout.contact_header, null, true);
        addHeaderView(headerView);
        View view = new View(context);
        // The footer is a bare view one pixel high and full width, filled with an opaque light
        // grey, and it is drawn after the last item as a closing divider.
        view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, 1));
        view.setBackgroundColor(Color.argb(0xFF, 0xE0, 0xE0, 0xE0));
        addFooterView(view);
        searchEditText = (SearchEditText) headerView.findViewById(R.id.etdata);
        searchEditText.setVisibility(VISIBLE);
		// The search icon is scaled to a 25 dp square before it is put at the start of the field,
		// so its size does not depend on the bitmap's own pixel size.
		Bitmap bm = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_menu_search)).getBitmap();  
        int width =DisplayUtil.dpToPx(getResources(),25);
        int height=DisplayUtil.dpToPx(getResources(),25);
        Bitmap b = Bitmap.createScaledBitmap(bm, width, height, true);  
        BitmapDrawable drawable=new BitmapDrawable(getResources(),b);
        searchEditText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
       
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));
        boundLine = findViewById(R.id.bound_line);
        searchCancelButton = (ImageView)findViewById(R.id.search_cancel);
        // The cancel button clears the field through setSearchValue, which notifies every text
        // watcher on that field.
        searchCancelButton.setOnClickListener(cancelClickListener);

        intentTeleLayout = (LinearLayout)headerView.findViewById(R.id.intent_tele);
        searchBar = (LinearLayout)headerView.findViewById(R.id.search_bar);
        newFriendLayout = (LinearLayout)headerView.findViewById(R.id.newfriend_layout);
        newFriendIcon = (ImageView)findViewById(R.id.friend_new);
        groupChatLayout = (LinearLayout)headerView.findViewById(R.id.groupchat_layout);
        publicPlatformLayout = (LinearLayout)headerView.findViewById(R.id.publicplatform_layout);
        subscriptionLayout = (LinearLayout)headerView.findViewById(R.id.subscription_layout);
        phoneMeetingLayout = (LinearLayout)headerView.findViewById(R.id.creatPhoneMetting);
        clearIcon = (ImageView)headerView.findViewById(R.id.chahao);
        topPhoneMeetingLayout = headerView.findViewById(R.id.top_creatPhoneMetting);
        topSubscriptionLayout = headerView.findViewById(R.id.top_subscription_layout);
        topPublicPlatformLayout = headerView.findViewById(R.id.top_publicplatform_layout);
        topGroupChatLayout = headerView.findViewById(R.id.top_groupchat_layout);
        // The transparent selector hides the pressed-row highlight, and items-can-focus lets
        // focusable views inside rows take focus.
        setSelector(new ColorDrawable(0));
        setItemsCanFocus(true);
    }

    private View.OnClickListener cancelClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            setSearchValue("");
        }
    };

    /**
     * Null-guarded: true shows the line, and false removes it from the layout with GONE.
     */
    public void setSearchBarBoundLindVisual(boolean isBounldLine){
        if(boundLine != null){
            if(isBounldLine){
                boundLine.setVisibility(View.VISIBLE);
            }else{
                boundLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This is an overload, so a call with an ArrayAdapter binds here rather than to the inherited
     * ListAdapter setter.
     */
    public void setAdapter(final ArrayAdapter<String> adapter) {
        // Each string becomes a group with no children, drawn by the given adapter.
        final BaseExpandableListAdapter wrapper = new BaseExpandableListAdapter() {
            @Override public int getGroupCount() { return adapter.getCount(); }
            @Override public int getChildrenCount(int groupPosition) { return 0; }
            @Override public Object getGroup(int groupPosition) { return adapter.getItem(groupPosition); }
            // Each group reports zero children, so these child methods only return placeholder
            // values.
            @Override public Object getChild(int groupPosition, int childPosition) { return null; }
            @Override public long getGroupId(int groupPosition) { return adapter.getItemId(groupPosition); }
            @Override public long getChildId(int groupPosition, int childPosition) { return 0; }
            @Override public boolean hasStableIds() { return adapter.hasStableIds(); }
            @Override public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                // Group rows reuse the array adapter's own view creation and pass the recycled
                // view straight through.
                return adapter.getView(groupPosition, convertView, parent);
            }
            @Override public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                return null;
            }
            @Override public boolean isChildSelectable(int groupPosition, int childPosition) { return false; }
        };
        // Forwards the array adapter's change and invalidation events so the expandable list
        // redraws when the strings change; each call registers one more observer on the adapter.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() { wrapper.notifyDataSetChanged(); }
            @Override public void onInvalidated() { wrapper.notifyDataSetInvalidated(); }
        });
        super.setAdapter(wrapper);
    }
    
    public void setSearchBar(boolean isExpandUpdate){
        if(isExpandUpdate){
            clearIcon.setVisibility(View.VISIBLE);
        }else{
            clearIcon.setVisibility(View.GONE);
        }
    }

    public void setIntentSelectTele (int visible){
        // Takes a View visibility constant as it is given, for example View.GONE.
        intentTeleLayout.setVisibility(visible);
    }

    public void setShowNews(int view){
        // Any positive value shows the new-friend icon, and zero or a negative value hides it.
        if(view > 0){
            newFriendIcon.setVisibility(View.VISIBLE);
        }else{
            newFriendIcon.setVisibility(View.GONE);
        }
    }

    public void setEditTextClick(TextWatcher textWatcher){
        if(searchEditText != null){
            // Adds one more watcher; the earlier ones, including the SearchTextWatcher from
            // initViews, keep receiving changes.
            searchEditText.addTextChangedListener(textWatcher);
        }
    }

    public void setIntentTeleClick(OnClickListener onClickListener){
        // Each click setter is null-guarded and replaces any listener set earlier on that layout.
        if(intentTeleLayout != null){
            intentTeleLayout.setOnClickListener(onClickListener);
        }
    }

    public void setNewFriendClick(OnClickListener onClickListener){
        if(newFriendLayout != null){
            newFriendLayout.setOnClickListener(onClickListener);
        }
    }
    
    public void setGroupClick(OnClickListener onClickListener){
        if(groupChatLayout != null){
            groupChatLayout.setOnClickListener(onClickListener);
        }
    }
    public void setPublicPlatformClick(OnClickListener onClickListener){
        if(publicPlatformLayout != null){
            publicPlatformLayout.setOnClickListener(onClickListener);
        }
    }

    public void setCreatPhoneMettingClick(OnClickListener onClickListener){
        if(phoneMeetingLayout != null){
            phoneMeetingLayout.setOnClickListener(onClickListener);
        }
    }
    public void setSubscriptionClick(OnClickListener onClickListener){
        if(subscriptionLayout != null){
            subscriptionLayout.setOnClickListener(onClickListener);
        }
    }
	/**
	 * 获取输入框的值
	 */
	public String getSearchValue() {
		if (searchEditText != null) {
			return searchEditText.getText().toString();
		} else {
			// Returns an empty string when there is no search field, so callers need no null
			// check.
			return "";
		}
	}
	
	public void setSearchValue(String s){
		if(searchEditText != null){
			// Setting the text notifies every registered watcher, just as typing would.
			searchEditText.setText(s);
		}
	}
    
  
    
}
