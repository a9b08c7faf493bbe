/*
 * ExpandableListView that puts an inflated header, made of a search field and rows of shortcut
 * entries, above its items and a one-pixel grey footer below them. Every constructor calls
 * initViews, which builds both, looks up the header's child views once and keeps them in fields.
 * The public setters then attach click or text listeners to those views or change their
 * visibility, and most of them do nothing when a view was not found. A plain ArrayAdapter is
 * wrapped by asExpandable so that each item shows as a group with no children. enterSelectMode
 * removes the header, enterMeetingMode hides the shortcut rows, and refresh reloads the adapter
 * and opens every group.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.view.widget.SearchEditText;
import com.raltarel.civetphone.model.bean.ContactItem;
import com.raltarel.view.widget.DensityUtil;

import java.util.ArrayList;

/**
 * Contacts list with a search and shortcut header.
 */
public class ContactListView extends ExpandableListView {
    /**
     * Filled once by initViews; findViewById gives null when an id is not in the inflated layout,
     * which is why most setters check for null.
     */
    private SearchEditText searchEditText;
    private LinearLayout searchBar;
    private LinearLayout newFriendLayout;
    private LinearLayout groupChatLayout;
    private LinearLayout publicPlatformLayout;
    private LinearLayout subscriptionLayout;
    private LinearLayout intentTeleLayout;
    private LinearLayout creatPhoneMettingLayout;
    private View boundLine;
    private ImageView searchCancel, friendNewIcon, clearButton;
    private Context context;
    private View headerView;

    /**
     * These four views are used only by setContacterSearchAndIntentTeleShow, which hides or shows
     * them together with the matching entry rows.
     */
    private View topGroupChatLayout;
    private View topCreatPhoneMettingLayout;
    private View topSubscriptionLayout;
    private View topPublicPlatformLayout;

    public ContactListView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ContactListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public ContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ContactListView(Context context, ArrayList<ContactItem> contacts) {
        this(context);
    }


    /**
     * Hides the tapped view (8 is View.GONE) and empties the search field; the empty text then
     * makes the TextWatcher hide searchCancel as well.
     */
    private View.OnClickListener clearListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            view.setVisibility(8);
            ContactListView.this.searchEditText.setText("");
        }
    };


    private void initViews() {
        // With a null root the attachToRoot flag has no effect, so the header is returned
        // unattached and added next.
        headerView = LayoutInflater.from(context).inflate(R.layout.contact_header, null, true);
        // Runs from every constructor, so the header is in place before any setAdapter call.
        addHeaderView(headerView);
        // One pixel divider line as footer
        View footerView = new View(this.context);
        // A row 1 px high in the list's own LayoutParams, filled with opaque grey 0xe0e0e0.
        footerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        footerView.setBackgroundColor(Color.argb(255, 0xe0, 0xe0, 0xe0));
        addFooterView(footerView);
        searchEditText = (SearchEditText) headerView.findViewById(R.id.etdata);
        searchEditText.setVisibility(VISIBLE);
        // Search icon scaled to 25 units
        Bitmap searchIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_menu_search)).getBitmap();
        // The menu search icon is rescaled with filtering to DensityUtil.dpToPx(resources, 25)
        // pixels on each side and placed at the left of the field.
        BitmapDrawable searchDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(searchIcon, DensityUtil.dpToPx(getResources(), 25), DensityUtil.dpToPx(getResources(), 25), true));
        searchEditText.setCompoundDrawablesWithIntrinsicBounds(searchDrawable, null, null, null);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // A change that starts at index 0, such as typing the first character or clearing
                // all text, shows the cancel icon; afterTextChanged hides it again when the text
                // is empty.
                if (start == 0) {
                    ContactListView.this.searchCancel.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public final void afterTextChanged(Editable editable) {
                // Non-empty text makes the cancel icon focusable, and empty text hides it, so
                // clearing all text ends with the icon gone.
                if (editable.length() > 0) {
                    ContactListView.this.searchCancel.setFocusable(true);
                } else {
                    ContactListView.this.searchCancel.setVisibility(View.GONE);
                }
            }
        });
        boundLine = findViewById(R.id.bound_line);
        this.searchCancel = ((ImageView) findViewById(R.id.search_cancel));
        this.searchCancel.setOnClickListener(this.clearListener);

        this.intentTeleLayout = ((LinearLayout) headerView.findViewById(R.id.intent_tele));

        searchBar = (LinearLayout) headerView.findViewById(com.artifex.R.id.search_bar);

        this.newFriendLayout = ((LinearLayout) headerView.findViewById(R.id.newfriend_layout));
        friendNewIcon = (ImageView) findViewById(R.id.friend_new);

        this.groupChatLayout = ((LinearLayout) headerView.findViewById(R.id.groupchat_layout));

        this.publicPlatformLayout = ((LinearLayout) headerView.findViewById(R.id.publicplatform_layout));
        this.subscriptionLayout = ((LinearLayout) headerView.findViewById(R.id.subscription_layout));
        this.creatPhoneMettingLayout = ((LinearLayout) headerView.findViewById(R.id.creatPhoneMetting));

        this.clearButton = ((ImageView) headerView.findViewById(R.id.chahao));

        topCreatPhoneMettingLayout = headerView.findViewById(R.id.top_creatPhoneMetting);
        topSubscriptionLayout = headerView.findViewById(R.id.top_subscription_layout);
        topPublicPlatformLayout = headerView.findViewById(R.id.top_publicplatform_layout);
        topGroupChatLayout = headerView.findViewById(R.id.top_groupchat_layout);

        // A transparent selector means tapped rows show no highlight, and setItemsCanFocus lets
        // the header's clickable children take focus.
        setSelector(new ColorDrawable(0));
        setItemsCanFocus(true);
    }

    public void setSearchBarBoundLindVisual(boolean visual) {
        if (boundLine != null) {
            if (visual) {
                boundLine.setVisibility(VISIBLE);
            } else {
                boundLine.setVisibility(GONE);
            }
        }
    }

    /**
     * Overload for a plain string adapter: it is wrapped so that each string becomes one group
     * row.
     */
    public void setAdapter(ArrayAdapter<String> adapter) {
        super.setAdapter(asExpandable(adapter));

    }

    /** Shows each item of the array adapter as a group without children. */
    public static android.widget.ExpandableListAdapter asExpandable(final ArrayAdapter<?> adapter) {
        // Registering observers on the array adapter means its notifyDataSetChanged reaches the
        // list. With zero children per group, the child methods return only null, 0 or false.
        return new android.widget.BaseExpandableListAdapter() {
            public void registerDataSetObserver(android.database.DataSetObserver observer) { adapter.registerDataSetObserver(observer); }
            public void unregisterDataSetObserver(android.database.DataSetObserver observer) { adapter.unregisterDataSetObserver(observer); }
            public int getGroupCount() { return adapter.getCount(); }
            public int getChildrenCount(int group) { return 0; }
            public Object getGroup(int group) { return adapter.getItem(group); }
            public Object getChild(int group, int child) { return null; }
            public long getGroupId(int group) { return adapter.getItemId(group); }
            public long getChildId(int group, int child) { return 0; }
            public boolean hasStableIds() { return adapter.hasStableIds(); }
            // A group row is the array adapter's own view for that index, and it reuses
            // convertView.
            public View getGroupView(int group, boolean expanded, View convertView, android.view.ViewGroup parent) {
                return adapter.getView(group, convertView, parent);
            }
            public View getChildView(int group, int child, boolean last, View convertView, android.view.ViewGroup parent) {
                return null;
            }
            public boolean isChildSelectable(int group, int child) { return false; }
        };
    }

    /**
     * Toggles only the clear button (R.id.chahao), not the whole search bar.
     */
    public void setSearchBar(boolean show) {
        if (show) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }


    /**
     * The state goes straight to setVisibility, so it must be View.VISIBLE, INVISIBLE or GONE.
     */
    public void setIntentSelectTele(int state) {
        this.intentTeleLayout.setVisibility(state);
    }

    /**
     * Any positive count shows the new-friend badge, and zero or a negative count hides it.
     */
    public void setShowNews(int state) {
        if (state > 0) {
            friendNewIcon.setVisibility(View.VISIBLE);
        } else {
            friendNewIcon.setVisibility(View.GONE);
        }
    }


    /**
     * Adds a watcher alongside the internal one that controls the cancel icon; it replaces
     * nothing.
     */
    public void setEditTextClick(final TextWatcher textWatcher) {
        if (searchEditText != null) {
            searchEditText.addTextChangedListener(textWatcher);
        }
    }

    /** A tap on the search field goes to the listener. */
    public void setEditTextClick(final OnClickListener listener) {
        if (searchEditText != null) {
            // Replaces any click listener set on the field before.
            searchEditText.setOnClickListener(listener);
        }
    }

    public void setIntentTeleClick(final OnClickListener listener) {
        if (intentTeleLayout != null) {
            intentTeleLayout.setOnClickListener(listener);
        }
    }

    public void setNewFriendClick(final OnClickListener listener) {
        if (newFriendLayout != null) {
            newFriendLayout.setOnClickListener(listener);
        }
    }

    public void setGroupClick(final OnClickListener listener) {
        if (groupChatLayout != null) {
            groupChatLayout.setOnClickListener(listener);
        }
    }

    public void setPublicPlatformClick(final OnClickListener listener) {
        if (publicPlatformLayout != null) {
            publicPlatformLayout.setOnClickListener(listener);
        }
    }

    public void setCreatPhoneMettingClick(final OnClickListener listener) {
        if (creatPhoneMettingLayout != null) {
            creatPhoneMettingLayout.setOnClickListener(listener);
        }
    }

    public void setSubscriptionClick(final OnClickListener listener) {
        if (subscriptionLayout != null) {
            subscriptionLayout.setOnClickListener(listener);
        }
    }


    /**
     * Returns an empty string when the field was not found, so callers never receive null.
     */
    public String getSearchValue() {
        if (searchEditText != null) {
            return searchEditText.getText().toString();
        } else {
            return "";
        }
    }

    public void setSearchValue(String value) {
        if (searchEditText != null) {
            searchEditText.setText(value);
        }
    }

    /** Takes the search and shortcut header off the list. */
    public void hideHeader() {
        // removeHeaderView only returns false when the header is already gone, so calling this
        // twice causes no error.
        removeHeaderView(headerView);
    }

    /** Choosing contacts: the list shows without its header. */
    public void enterSelectMode() {
        hideHeader();
    }

    /** Shows or hides the header's entry rows (new friends, groups, accounts, meetings, numbers); the search field stays. */
    public void setContacterSearchAndIntentTeleShow(boolean show) {
        int visibility = show ? VISIBLE : GONE;
        View[] rows = {newFriendLayout, groupChatLayout, publicPlatformLayout, subscriptionLayout,
            creatPhoneMettingLayout, intentTeleLayout, topGroupChatLayout, topCreatPhoneMettingLayout,
            topSubscriptionLayout, topPublicPlatformLayout};
        for (View row : rows) {
            // Missing views are skipped, and the search field is not in this array, so it stays
            // visible.
            if (row != null) row.setVisibility(visibility);
        }
    }

    /** Choosing meeting members: the search field without the entry rows. */
    public void enterMeetingMode() {
        setContacterSearchAndIntentTeleShow(false);
        // Shows the clear button while the entry rows stay hidden.
        setSearchBar(true);
    }

    /** Redraws the list from its adapter with every group open. */
    public void refresh() {
        android.widget.ExpandableListAdapter adapter = getExpandableListAdapter();
        if (adapter == null) return;
        // Only BaseExpandableListAdapter has notifyDataSetChanged; any other adapter is left as it
        // is, and its groups are still expanded.
        if (adapter instanceof android.widget.BaseExpandableListAdapter) {
            ((android.widget.BaseExpandableListAdapter) adapter).notifyDataSetChanged();
        }
        // Opens each group by index from 0 to getGroupCount() - 1; for adapters wrapped by
        // asExpandable, groups have no children, so expanding shows nothing extra.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandGroup(i);
        }
    }
}
