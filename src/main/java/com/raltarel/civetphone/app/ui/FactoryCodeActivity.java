/*
 * Shows a pick list of codes and names, grouped under index letters, and returns the chosen entry
 * to the caller. initData reads the "area" extra and picks one comma-separated string resource. It
 * then builds countryMap from sort key to CountryInfo and derives groupLetters and
 * groupedCountries from the first characters of the keys. initView binds the adapter, which reads
 * those three fields, expands every group and wires the side bar to jump between groups. A child
 * click hands countryName and the trimmed countryCode back through setResult and finishes, so
 * initData must run before initView.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.SideBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import app.util.GroupNameUtil;

@SuppressLint("NewApi")
public class FactoryCodeActivity extends BaseActivity {
	public String area;
	/**
	 * Distinct first characters of the map keys, in TreeSet order; index i is group i both in the
	 * list and on the side bar.
	 */
	public String[] groupLetters;
	public TextView centerText;
	public ExpandableListView countryListView;
	public SideBar sideBar;
	public Context context;

	// 数据来源
	public Map<String, CountryInfo> countryMap;
	/**
	 * Parallel to groupLetters: entry i holds the map keys of group i, in the case-insensitive
	 * sorted order built by initData.
	 */
	public List<List<String>> groupedCountries = new ArrayList<List<String>>();

	/**
	 * 保存国家信息
	 */
	public class CountryInfo {
		public String countryCode; // 国家编号
		public String countryName; // 国家名字

		public CountryInfo(String countryCode, String countryName, String sortKey) {
			this.countryCode = countryCode;
			this.countryName = countryName;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.country_code);
		context = this;
		initTopBar(getResources().getString(R.string.select_area));
		// initData runs first because the adapter and initView's expand loop both read
		// groupLetters, groupedCountries and countryMap.
		initData();
		initView();
	}

	@SuppressLint("NewApi")
	public final void initView() {

		centerText = (TextView) this.findViewById(R.id.country_centertvshow);
		// 国家列表
		countryListView = (ExpandableListView) this.findViewById(R.id.country_code_list);
		countryListView.setAdapter(adapter);
		// Every group is expanded up front, and the group click listener below keeps expanded
		// groups open.
		for (int i = 0; i < groupLetters.length; i++) {
			countryListView.expandGroup(i);
		}

		// 隐藏父控件点击事件
		countryListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long of) {
				// Returning true consumes the click, so an expanded group is not collapsed; a
				// collapsed group falls through to the default handling and expands.
				return parent.isGroupExpanded(groupPosition);
			}
		});

		// 给子选项添加点击事件
		countryListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The tag is the map key that getChildView stored, including any ":index" suffix,
				// so it leads back to exactly one entry.
				String countryCode = v.getTag().toString(); // 选择项的排序key
				CountryInfo country = countryMap.get(countryCode);
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("countryName", country.countryName);
				// Only the code is trimmed; the name goes back exactly as it appears in the
				// resource.
				b.putString("countryCode", country.countryCode.trim());
				i.putExtras(b);
				setResult(RESULT_OK, i);
				FactoryCodeActivity.this.finish();
				return false;
			}
		});

		// 右侧的字母索引栏
		sideBar = (SideBar) this.findViewById(R.id.country_side_bar);
		sideBar.setOnLetterTouchListener(new SideBar.SideBarListener() {

			@Override
			public void onLetterTouch(String letter, int position) {
				centerText.setVisibility(View.VISIBLE);
				centerText.setBackgroundResource(R.drawable.selected_background);
				centerText.setText(letter);
				// position is used directly as a group index, so it relies on the side bar
				// indexing the same groupLetters array passed to setShowString.
				countryListView.setSelectedGroup(position);
				sideBar.setBackground(getResources().getDrawable(R.drawable.sidebar));
			}

			@Override
			public void onActionUp() {
				// Releasing the touch restores the transparent bar and hides the centered letter
				// shown while dragging.
				sideBar.setBackgroundColor(getResources().getColor(R.color.transparent));
				centerText.setVisibility(View.GONE);
			}

		});

		sideBar.setShowString(groupLetters);

	}

	// 该适配器用于创建ExpandableListView的子项
	@SuppressLint("NewApi")
	public ExpandableListAdapter adapter = new ExpandableListAdapter() {

		public TextView textView;

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			// A new TextView is built on every call, and convertView is not reused.
			textView = new TextView(context); // 创建TextView
			textView.setText(groupLetters[groupPosition]); // 获取分组字母
			textView.setTextColor(Color.WHITE);
			textView.setPadding(10, 2, 0, 2);
			textView.setTextSize(14);
			textView.setBackgroundResource(R.color.group_layout_bg);
			return textView;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public int getGroupCount() {
			return groupLetters.length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return String.valueOf(groupLetters[groupPosition]); // 获取分组字母
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
		}

		@Override
		public void onGroupCollapsed(int groupPosition) {
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public long getCombinedGroupId(long groupId) {
			return 0;
		}

		@Override
		public long getCombinedChildId(long groupId, long childId) {
			return 0;
		}

		// children的相关设置
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groupedCountries.get(groupPosition).size();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastchild, View convertView, ViewGroup parent) {
			// Looks up the key at groupedCountries[group][child] in countryMap and shows the entry
			// as "name(code)"; the right padding equals the side bar width dimension.
			textView = new TextView(context);
			textView.setText(countryMap.get(groupedCountries.get(groupPosition).get(childPosition)).countryName + "(" + countryMap.get(groupedCountries.get(groupPosition).get(childPosition)).countryCode + ")");
			textView.setPadding(10, 20, getResources().getDimensionPixelSize(R.dimen.country_code_sidebar_layout_width), 20);
			textView.setTextSize(18);
			textView.setTextColor(Color.BLACK);
			// onChildClick reads this tag to find the entry again.
			textView.setTag(groupedCountries.get(groupPosition).get(childPosition));
			return textView;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

	};

	public final void initData() {
		getIntent();
		area = getIntent().getStringExtra("area");

		// Fallback list, used when area matches none of the three names below; the match ignores
		// case.
		String countrys = getResources().getString(R.string.factory_code);

		if (area.equalsIgnoreCase("china")) {
			countrys = getResources().getString(R.string.factory_code_in_china);
		} else if (area.equalsIgnoreCase("taiwan")) {
			countrys = getResources().getString(R.string.factory_code_in_taiwan);
		} else if (area.equalsIgnoreCase("abroad")) {
			countrys = getResources().getString(R.string.factory_code_in_abroad);
		}

		// Each comma-separated entry is read as code:name; part 0 of the ":" split becomes
		// countryCode, and part 1 becomes both the shown name and the input to the sort key.
		String[] array = countrys.split(",");
		String[] countryNames = new String[array.length];

		// 存放国家的Map
		countryMap = new HashMap<String, FactoryCodeActivity.CountryInfo>();
		for (int i = 0; i < array.length; i++) {
			String sortKey = GroupNameUtil.getSortKey(array[i].split(":")[1]).toUpperCase(Locale.ENGLISH);
			CountryInfo country = new CountryInfo(array[i].split(":")[0], array[i].split(":")[1], sortKey);
			// Entries with equal sort keys get a suffix, so each keeps its own map slot.
			while (countryMap.containsKey(sortKey)) {
				// The suffix keeps the first character, so the entry stays in the same letter
				// group; for example, a second "ABC" at index 5 becomes "ABC:5".
				sortKey = sortKey + ":" + i;
			}
			countryMap.put(sortKey, country);
			countryNames[i] = sortKey;
		}

		// 获得所有国家的key值并去重
		Set<String> allSortKey = new TreeSet<String>();
		// 排序
		Arrays.sort(countryNames, String.CASE_INSENSITIVE_ORDER);
		// The TreeSet drops repeats and orders the first characters, so groupLetters comes out
		// sorted and distinct.
		for (int i = 0, length = countryNames.length; i < length; i++) {
			allSortKey.add(countryNames[i].substring(0, 1));
		}

		groupLetters = new String[allSortKey.size()];
		allSortKey.toArray(groupLetters);

		// 把排序的key看作group,存放每组下面所对应的国名
		for (int i = 0; i < groupLetters.length; i++) {

			List<String> currentChildren = new ArrayList<String>();
			// All keys are scanned for each letter, so the cost is letters × entries; the sorted
			// order of countryNames carries over into each group.
			for (int j = 0, count = countryNames.length; j < count; j++) {
				String countryName = countryNames[j];
				if (groupLetters[i].equalsIgnoreCase(countryName.substring(0, 1))) {
					currentChildren.add(countryName);
				}
			}
			groupedCountries.add(currentChildren);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		groupedCountries = null;
	}

}
