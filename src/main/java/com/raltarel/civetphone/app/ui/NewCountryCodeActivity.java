/*
 * Shows a searchable country-code picker. loadCountries splits a string resource into entries and
 * stores each one in countryMap under an uppercased key. It then groups those keys by first
 * character into groupLetters and the parallel groupedCodes lists. The anonymous
 * ExpandableListAdapter reads those fields directly, so every reload is followed by setAdapter and
 * re-expanding each group. Typing in the search box reloads with the typed text as a filter, and
 * the side bar jumps to a group through groupList. Tapping a country returns its name and trimmed
 * code to the caller with RESULT_OK, and which codes are accepted depends on the "from" extra.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.view.widget.DensityUtil;
import com.raltarel.civetphone.view.widget.SearchEditText;
import com.raltarel.view.widget.SideBar;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import logging.Logger;
import trace.ClickTracer;

/**
 * 更新國碼
 */
public class NewCountryCodeActivity extends BaseActivity {

    public Context context;
    public String title;
    public ImageView clearSearchView;
    public TextView centerTextView;
    public SearchEditText searchEditText;
    public SideBar sideBar;
    /**
     * Distinct first characters of the country keys, in TreeSet order; position g here is group g
     * of the list.
     */
    public String[] groupLetters;

    /**
     * One list of country keys per entry of groupLetters, in the same order. loadCountries only
     * appends to it, so callers must clear it first or the groups stop lining up with
     * groupLetters.
     */
    public List<List<String>> groupedCodes = new ArrayList();
    /**
     * Maps the trimmed, English-uppercased third field of each entry to its CountryInfo; a
     * repeated key keeps the later entry. Child views carry that key as their tag so a click can
     * look the country up again.
     */
    public Map<String, CountryInfo> countryMap;
    public ExpandableListView countryListView;

    /**
     * The "from" intent extra, read in loadCountries; onChildClick uses it to decide which codes
     * may be picked.
     */
    public String from;

    /**
     * 字母列表
     */
    public String[] letters = {"#","A", "B", "C", "D", "E","F",
            "G", "H", "I", "J", "K","L","M","N", "O",
            "P", "Q", "R", "S", "T","U","V","W", "X",
            "Y", "Z"};

    /**
     * Same letters as groupLetters, kept as a list so the side bar can turn a letter into a group
     * index with indexOf.
     */
    public List<String> groupList = new ArrayList<String>();

    /**
     * Reads groupLetters, groupedCodes and countryMap directly. Observer registration does
     * nothing, so the list is never told about data changes; code that reloads the data sets this
     * adapter again instead.
     */
    public ExpandableListAdapter adapter = new ExpandableListAdapter() {

        // Each holds only the view built most recently; every get...View call creates new views
        // and ignores convertView.
        public TextView groupView;
        public TextView childNameView;
        public TextView childCodeView;

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public int getGroupCount() {
            return groupLetters.length;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Needs groupedCodes to hold exactly one list per group letter, which is true only
            // when it was cleared before the last loadCountries call.
            return groupedCodes.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return String.valueOf(groupLetters[groupPosition]);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            groupView = new TextView(context);
            groupView.setTextColor(getResources().getColor(R.color.more_tip));
            // Only the left padding of 10 is converted from dp; the top and bottom 8 are raw
            // pixels.
            groupView.setPadding(DensityUtil.dpToPx(context.getResources(), 10), 8, 0, 8);
            groupView.setTextSize(14);
            groupView.setText(groupLetters[groupPosition]);
            groupView.setBackgroundResource(R.color.selrano_assisted_color_divide_region);
            return groupView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // Puts the country name on the left and "+" plus the country code aligned right, both
            // looked up in countryMap by the key at this position. The key also becomes the
            // layout's tag, which onChildClick reads back.
            RelativeLayout layout = new RelativeLayout(context);
            childNameView = new TextView(context);
            childNameView.setText(countryMap.get(groupedCodes.get(groupPosition).get(childPosition)).countryName);
            childNameView.setPadding(DensityUtil.dpToPx(context.getResources(), 10), 16, 0, 16);
            childNameView.setTextSize(16);
            childNameView.setTextColor(getResources().getColor(R.color.more_tip));
            layout.addView(childNameView);
            childCodeView = new TextView(context);
            childCodeView.setTextColor(getResources().getColor(R.color.text_active_new));
            childCodeView.setText("+" + countryMap.get(groupedCodes.get(groupPosition).get(childPosition)).countryCode);
            childCodeView.setTextSize(16);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            childCodeView.setPadding(0, 16, DensityUtil.dpToPx(context.getResources(), 30), 16);
            layout.addView(childCodeView, params);
            layout.setTag(groupedCodes.get(groupPosition).get(childPosition));
            return layout;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
        }

        @Override
        public long getCombinedChildId(long groupId, long childId) {
            return 0;
        }

        @Override
        public long getCombinedGroupId(long groupId) {
            return 0;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_country_code);
        context = this;
        // Must come after setContentView, since it looks up title_back in that layout.
        setBackButton();
        // Must run before initView, which attaches the adapter and expands groupLetters.length
        // groups, so groupLetters has to exist by then.
        loadCountries("");
        initView();
    }

    /**
     * Each comma-separated entry is split on ':' and must have at least three fields: field 0 goes
     * to names, field 1 to codes and field 2 to sortbyfirst. With an empty select every entry is
     * kept.
     */
    public final void loadCountries(String select) {
        String countryCode = getResources().getString(R.string.country_code);
        from = getIntent().getStringExtra("from");
        if (("register".equals(from)) || ("addContact".equals(from))) {
            countryCode = getResources().getString(R.string.country_code);
        }
        String[] resr;
        // countryMap is replaced on every call, while groupedCodes is only appended to.
        countryMap = new HashMap<String, CountryInfo>();
        List<String> codes = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        List<String> sortbyfirst = new ArrayList<String>();
        resr = countryCode.split("\\,");
        if (select.equals("")) {
            for (int i = 0; i < resr.length; i++) {
                String code = resr[i];
                String[] res = code.split("\\:");
                codes.add(res[1]);
                names.add(res[0]);
                sortbyfirst.add(res[2]);
            }
        } else {
            for (int i = 0; i < resr.length; i++) {
                String code = resr[i];
                String[] res = code.split("\\:");

                // The first two fields are matched case-sensitively. The third is matched against
                // the query uppercased in the English locale, before any trimming.
                if (res[0].contains(select) || res[1].contains(select) || res[2].contains(select.toUpperCase(Locale.ENGLISH))) {
                    codes.add(res[1]);
                    names.add(res[0]);
                    sortbyfirst.add(res[2]);
                }
            }
        }

        // Each key is the third field trimmed and uppercased, so that field needs at least one
        // non-blank character for the substring(0, 1) calls below.
        String[] codeNoAccount = new String[sortbyfirst.size()];

        for (int i = 0; i < sortbyfirst.size(); i++) {
            codeNoAccount[i] = sortbyfirst.get(i).trim().toUpperCase(Locale.ENGLISH);
            // The constructor takes the code first, so countryCode receives field 0 (from names)
            // and countryName receives field 1 (from codes).
            CountryInfo map = new CountryInfo(names.get(i), codes.get(i), codeNoAccount[i]);
            countryMap.put(codeNoAccount[i], map);
        }
        Set<String> set = new TreeSet<String>();

        // Example: third fields " tw", "th" and "ax" become keys "TW", "TH" and "AX". They sort to
        // AX, TH, TW, which gives group letters A and T and groupedCodes [[AX], [TH, TW]].
        Arrays.sort(codeNoAccount, String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < codeNoAccount.length; i++) {
            set.add(codeNoAccount[i].substring(0, 1));
        }

        groupLetters = new String[set.size()];
        set.toArray(groupLetters);

        // Refilled from the same set as groupLetters, so the two match index for index.
        groupList.clear();
        for (String k : set) {
            groupList.add(k);
        }

        // For each letter, all sorted keys are scanned and those with the same first character are
        // kept, so every group stays in sorted order; the work is groups times keys.
        for (int g = 0; g < groupLetters.length; g++) {
            List<String> countrybygroup = new ArrayList<String>();
            for (int i = 0; i < codeNoAccount.length; i++) {
                String code = codeNoAccount[i];
                if (groupLetters[g].equalsIgnoreCase(code.substring(0, 1))) {
                    countrybygroup.add(code);
                }
            }
            groupedCodes.add(countrybygroup);
        }
    }

    @SuppressLint("NewApi")
    public final void initView() {
        centerTextView = (TextView) findViewById(R.id.country_centertvshow);

        countryListView = (ExpandableListView) findViewById(R.id.country_code_list);
        countryListView.setAdapter(adapter);
        //展開每個group
        for (int i = 0; i < groupLetters.length; i++) {
            countryListView.expandGroup(i);
        }

        // Returning true consumes the click, so tapping an expanded header does not collapse it. A
        // collapsed header still expands through the default handling.
        countryListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return parent.isGroupExpanded(groupPosition);
            }
        });
        countryListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                CountryInfo countryInfo;
                // The tag is the countryMap key set in getChildView.
                String things = view.getTag().toString();
                countryInfo = countryMap.get(things);
                // "addContact" and "register" both return at once with the name and the trimmed
                // code. Any other value, including a missing extra, falls through to the
                // restricted branch, where a rejected code shows a toast and leaves the screen
                // open.
                if ("addContact".equals(from)) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("countryName", countryInfo.countryName);
                    bundle.putString("countryCode", countryInfo.countryCode.trim());
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if ("register".equals(from)) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("countryName", countryInfo.countryName);
                    bundle.putString("countryCode", countryInfo.countryCode.trim());
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    // 能选的只有"中国大陆"和"台湾"的国码
                    if (!("86".equals(countryInfo.countryCode.trim())
                            || "886".equals(countryInfo.countryCode.trim()))) {
                        ToastUtil.show(getResources().getString(R.string.cant_bundingPhone));
                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("countryName", countryInfo.countryName);
                        bundle.putString("countryCode", countryInfo.countryCode.trim());
                        intent.putExtras(bundle);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
                return false;
            }
        });

        sideBar = (SideBar) findViewById(R.id.country_side_bar);
        sideBar.setOnLetterTouchListener(new SideBar.SideBarListener() {
            @Override
            public void onLetterTouch(String letter, int id) {
                // The centered overlay shows the touched letter while the finger is down;
                // onActionUp hides it again and clears the side bar background.
                centerTextView.setVisibility(View.VISIBLE);
                centerTextView.setBackgroundResource(R.drawable.selected_background);
                centerTextView.setText(letter);
                sideBar.setBackground(getResources().getDrawable(R.drawable.sidebar));
                // "#" always jumps to the first group. Any other letter jumps only if it is in
                // groupList, so letters with no countries are ignored.
                if (letter.equals("#")) {
                    countryListView.setSelectedGroup(0);
                } else {
                    int indexGroup = groupList.indexOf(letter);
                    if (indexGroup != -1)
                        countryListView.setSelectedGroup(indexGroup);
                }
            }

            @Override
            public void onActionUp() {
                sideBar.setBackgroundColor(getResources().getColor(R.color.transparent));
                centerTextView.setVisibility(View.GONE);
            }
        });
        // The side bar shows all 27 entries of letters, whatever groups currently exist.
        sideBar.setShowString(letters);

        // 搜索
        searchEditText = (SearchEditText) findViewById(R.id.etdata);
        searchEditText.setHint(R.string.search);
        searchEditText.setVisibility(View.VISIBLE);
        // The drawable has to be a BitmapDrawable for this cast; its bitmap is scaled to a 14 dp
        // square and placed left of the text.
        Bitmap bitmap = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.ic_24_search)).getBitmap();
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, DensityUtil.dpToPx(getResources(), 14), DensityUtil.dpToPx(getResources(), 14), true));
        searchEditText.setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable, null, null, null);
        clearSearchView = (ImageView) findViewById(R.id.search_cancel);
        clearSearchView.setOnClickListener(clearClickListener);
        searchEditText.setVisibility(View.VISIBLE);
        searchEditText.setNextFocusDownId(R.id.etdata);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke rebuilds the data. groupedCodes is cleared first because
                // loadCountries appends to it, the adapter is set again because it ignores
                // observers, and every group is expanded again because a newly set adapter starts
                // collapsed.
                if (s.length() > 0) {
                    groupedCodes.clear();
                    loadCountries(s.toString());
                    countryListView.setAdapter(adapter);
                    // With no matching entry there are no groups, so both the list and the side
                    // bar are hidden.
                    if (groupLetters.length == 0) { // 查詢無匹配結果
                        Logger.log(Log.DEBUG, "xyz查無搜尋結果");
                        countryListView.setVisibility(View.GONE);
                        sideBar.setVisibility(View.GONE);
                    } else {
                        countryListView.setVisibility(View.VISIBLE);
                        sideBar.setVisibility(View.VISIBLE);
                        for (int i = 0; i < groupLetters.length; i++) {
                            countryListView.expandGroup(i);
                        }
                    }
                } else {
                    // Empty text, as after the clear button, reloads the full unfiltered list.
                    groupedCodes.clear();
                    title = getResources().getString(R.string.country_code);
                    loadCountries("");
                    countryListView.setAdapter(adapter);
                    for (int i = 0; i < groupLetters.length; i++) {
                        countryListView.expandGroup(i);
                    }
                }
            }

            @Override
            public void afterTextChanged(final Editable s)  {
            }
        });
    }

    public class CountryInfo {
        public String countryName;
        public String countryCode;

        public CountryInfo(String countryCode, String countryName, String first) {
            this.countryCode = countryCode;
            this.countryName = countryName;
        }
    }

    /**
     * Reacts only to the title_back view. It hides the soft keyboard through the decor view's
     * window token before finishing; peekDecorView can return null before the window is set up,
     * hence the check.
     */
    public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // exit sits in finally so every enter is paired with it, even when the handler throws.
            ClickTracer.enter(v); try {
                if (v.getId() == R.id.title_back) {
                    // When the activity list holds fewer than two entries, SelranoMainActivity is
                    // started before this screen finishes.
                    if (appContext.getActivityList().size() < 2) {
                        Intent intent = new Intent(context, SelranoMainActivity.class);
                        startActivity(intent);
                    }

                    View peekDecorView = NewCountryCodeActivity.this.getWindow().peekDecorView();
                    InputMethodManager imm = (InputMethodManager) NewCountryCodeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && peekDecorView != null) {
                        imm.hideSoftInputFromWindow(peekDecorView.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    finish();
                }
            } finally { ClickTracer.exit(); }
        }
    };

    public void setBackButton() {
        // backButton is inherited; the null check lets a layout without title_back skip the
        // listener.
        backButton = (ImageButton) findViewById(R.id.title_back);
        if (backButton != null) {
            backButton.setOnClickListener(backClickListener);
        }
    }

    /**
     * 點擊清空搜索。
     */
    public View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            ClickTracer.enter(arg0); try {
                // Hides the clear button itself. setText("") fires onTextChanged with empty text,
                // which reloads the full list before closeInput dismisses the keyboard.
                arg0.setVisibility(View.GONE);
                searchEditText.setText("");
                closeInput(searchEditText);
            } finally { ClickTracer.exit(); }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on groupedCodes is null, so nothing may ask the adapter for group children
        // after destroy.
        groupedCodes = null;
    }
}
