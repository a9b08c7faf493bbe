/*
 * Shows a letter-grouped list of country names and returns the picked one to the caller. onCreate
 * runs loadCountries, which parses a resource string into sort keys, a key-to-entry map and
 * per-letter child lists. It then runs initView, which binds the anonymous adapter to those arrays
 * and wires the list and side-bar listeners. Choosing one of four names held in resources stores
 * that name in the static selectedCountry and opens SelectProvinceActivity; onActivityResult later
 * joins the name with the returned province. Any other name is returned at once as the "area"
 * extra with result code 100.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import logging.Logger;

import app.util.GroupNameUtil;

@SuppressLint("NewApi")
public class CountryActivity extends BaseActivity{
	/**
	 * Raw display names from the resource, in resource order; only loadCountries reads it.
	 */
	private List countryNames;
	/**
	 * Maps each sort key to its entry; the adapter and the click handler look names up by the key
	 * kept in each row's tag, so a later name with the same key replaces an earlier one.
	 */
	private Map<String, CountryEntry> countries = new HashMap<String, CountryEntry>();
	private ExpandableListView countryList;
	/**
	 * First letters of the sort keys in ascending order, one per list group; sectionList holds the
	 * same letters in the same order.
	 */
	private String[] groupHeaders;
	/**
	 * One list of sort keys per group, indexed in step with groupHeaders.
	 */
	private List<List<String>> childGroups = new ArrayList<List<String>>();
	private Context context;
	
	/**
	 * Static so the name chosen before launching the province picker is still there when
	 * onActivityResult builds the region string.
	 */
	private static String selectedCountry;
	/**
	 * Letters drawn on the side bar; "#" always jumps to the first group.
	 */
	private String[] letters = {"#","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	private TextView centerTextView;
	private SideBar sideBar;
	/**
	 * Group letters in group order, used to turn a touched side-bar letter into a group index.
	 */
	private List sectionList = new ArrayList();
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void initView(){
		centerTextView=(TextView) findViewById(R.id.country_centertvshow);
		countryList = (ExpandableListView) this.findViewById(R.id.country_code_list);
		// The adapter reads groupHeaders and childGroups, so loadCountries must have run before
		// this.
		countryList.setAdapter(adapter);
		// Every group starts expanded.
		for(int i=0;i<groupHeaders.length;i++){
			countryList.expandGroup(i);
		}
		countryList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so an expanded group stays open; a collapsed
				// one returns false and the list's default handling expands it.
				boolean isExpanded = parent.isGroupExpanded(groupPosition);
				return isExpanded;
			}
		});
		// 设置子列表条目的单击事件监听器
		countryList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// The tag is the sort key set in getChildView, not the visible name.
						String tag = v.getTag().toString();
						CountryEntry entry = countries.get(tag);
						String countryName = entry.getName();
						// Names are compared trimmed and case-insensitively with resource strings,
						// so the match follows the current locale's strings.
						if (countryName.trim().equalsIgnoreCase(getResources().getString(R.string.country_normal_name))) { // 中国
							CountryActivity.setSelectedCountry(countryName);
							Intent intent = new Intent();
							intent.putExtra("type", "China");
							intent.setClass(context, SelectProvinceActivity.class);
							// Request code 80; onActivityResult checks the picker's result code,
							// not this request code.
							CountryActivity.this.startActivityForResult(intent, 80);
						}else if(countryName.trim().equalsIgnoreCase(getResources().getString(R.string.taiwan))) { // 台湾
							CountryActivity.setSelectedCountry(countryName);
							Intent intent = new Intent();
							intent.putExtra("type", "Taiwan");
							intent.setClass(context, SelectProvinceActivity.class);
							CountryActivity.this.startActivityForResult(intent, 80);
						} else if(countryName.trim().equalsIgnoreCase(getResources().getString(R.string.xianggang))) { // 香港
							CountryActivity.setSelectedCountry(countryName);
							Intent intent = new Intent();
							intent.putExtra("type", "ChinaHONGKONG");
							intent.setClass(context, SelectProvinceActivity.class);
							CountryActivity.this.startActivityForResult(intent, 80);
						}else if(countryName.trim().equalsIgnoreCase(getResources().getString(R.string.aomen))) { // 澳门
							CountryActivity.setSelectedCountry(countryName);
							Intent intent = new Intent();
							intent.putExtra("type", "ChinaAOMEN");
							intent.setClass(context, SelectProvinceActivity.class);
							CountryActivity.this.startActivityForResult(intent, 80);
						}else {
							Intent intent = new Intent();
							// Other names skip the province step and are returned directly with
							// result code 100.
							intent.putExtra("area",countryName);
							CountryActivity.this.setResult(100, intent);
							CountryActivity.this.finish();
						}
						return false;
					}
				});
		
		sideBar=(SideBar) findViewById(R.id.country_side_bar);
		sideBar.setOnLetterTouchListener(new SideBar.SideBarListener() {
			
			@Override
			public void onLetterTouch(String letter, int position) {
				centerTextView.setVisibility(View.VISIBLE);
				centerTextView.setBackgroundResource(R.drawable.selected_background);
				centerTextView.setText(letter);
				
				sideBar.setBackground(getResources().getDrawable(R.drawable.sidebar));
				
				// "#" is not a group letter, so it maps to the first group instead of a lookup.
				if(letter.equals("#")){
					countryList.setSelectedGroup(0);
				}else{
					// Letters with no countries give -1 and leave the selection unchanged.
					int i=sectionList.indexOf(letter);
					if(i!=-1)
						countryList.setSelectedGroup(i);
				}
			}
			
			@Override
			public void onActionUp() {
				// Lifting the finger restores the transparent side bar and hides the large letter
				// overlay.
				sideBar.setBackgroundColor(getResources().getColor(R.color.transparent));
				centerTextView.setVisibility(View.GONE);
			}
		});
		sideBar.setShowString(letters);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		childGroups = null;
	}
	
	/**
	 * Example: names keyed "BA", "AB", "AC" sort to AB, AC, BA, giving headers [A, B] and children
	 * [[AB, AC], [BA]].
	 */
	private void loadCountries(){
		countryNames = new ArrayList();
		String temp[] = getResources().getString(R.string.countries_code).split("\\,");
		for(int i=0; i<temp.length; i++){
			// Each comma-separated item is split on colons and only the second field is kept, so
			// every item needs at least one colon.
			String countryName = temp[i].split("\\:")[1];
			countryNames.add(countryName);
		}
		
		int length = countryNames.size();
		Set sections = new TreeSet();
		String[] temps = new String[length];
		for(int i=0; i<countryNames.size(); i++){
			String s = ((String)countryNames.get(i));
			// The name becomes an upper-case sort key using Locale.ENGLISH, so case mapping does
			// not depend on the device locale.
			s = GroupNameUtil.toSortKey(s).trim().toUpperCase(Locale.ENGLISH);
			temps[i] = s ;
			CountryEntry entry = new CountryEntry((String)countryNames.get(i), s);
			
			countries.put(s, entry);
		}
		// Keys are already upper case, so this case-insensitive sort gives the same order as the
		// TreeSet of first letters.
		Arrays.sort(temps, String.CASE_INSENSITIVE_ORDER);
		
		for(int i=0; i<length; i++){
			// substring(0, 1) needs a non-empty key.
			String currentCountry = temps[i].substring(0, 1);
			sections.add(currentCountry );
		}
		
		groupHeaders = new String[sections.size()];
		sections.toArray(groupHeaders);
		
		for(Iterator it = sections.iterator(); it.hasNext();){
			    String character = (String)it.next();
			    sectionList.add(character);
		 }
		
		// For each header the sorted keys are scanned once, so each child list stays in sorted
		// order.
		for(int i=0;i<groupHeaders.length;i++){
			List<String> children = new ArrayList<String>();
			for(int j=0;j<length;j++){
				String currentChild = temps[j];
				if(groupHeaders[i].equalsIgnoreCase(currentChild.substring(0, 1))){
			    	children.add(currentChild);
			    }    
			}
			childGroups.add(children);
		}
	}
	
	
	private ExpandableListAdapter adapter = new ExpandableListAdapter(){

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@SuppressLint("NewApi")
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new TextView is built for every row; convertView is not reused.
			TextView name = new TextView(CountryActivity.this.context);
			name.setText(countries.get(CountryActivity.this.childGroups.get(groupPosition).get(childPosition)).getName());
			name.setPadding(10, 20, 0, 20);
			name.setTextSize(18);
			name.setTextColor(Color.BLACK);
			// The key stored here is what onChildClick reads back to find the entry.
			name.setTag(CountryActivity.this.childGroups.get(groupPosition).get(childPosition));
			return name;
		}

		public int getChildrenCount(int groupPosition) {
			return CountryActivity.this.childGroups.get(groupPosition).size();
		}

		public long getCombinedChildId(long groupId, long childId) {
			return 0;
		}

		public long getCombinedGroupId(long groupId) {
			return 0;
		}

		public Object getGroup(int groupPosition) {
			return CountryActivity.this.groupHeaders[groupPosition] + "";
		}

		public int getGroupCount() {
			return CountryActivity.this.groupHeaders.length;
		}

		//获取组的id值
		public long getGroupId(int arg0) {
			return arg0;
		}

		//获取显示指定组的视图对象
		@SuppressLint("NewApi")
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			TextView name = new TextView(CountryActivity.this.context);
			name.setTextColor(Color.WHITE);
			name.setPadding(10, 2, 0, 2);
			name.setTextSize(14);
			name.setText(CountryActivity.this.groupHeaders[groupPosition]);
			name.setBackgroundResource(R.color.group_layout_bg);
			return name;
		}

		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

		public boolean isEmpty() {
			return false;
		}

		public void onGroupCollapsed(int arg0) {

		}

		public void onGroupExpanded(int arg0) {

		}

		@Override
		public void registerDataSetObserver(DataSetObserver arg0) {

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver arg0) {

		}
	};
	
	/**
	 * loadCountries must come before initView, which sizes and expands the groups from its
	 * results.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.country_code);
		context=this;
		initTopBar(getResources().getString(R.string.choose_city));
		loadCountries();
		initView();
	}

	private class CountryEntry {
		private String name;
		public CountryEntry(String name, String code) {
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 80 from the province picker is handled; other results go straight to
		// the superclass.
		if(80 == resultCode) {
			String province = data.getExtras().getString("province");
			// Example: selectedCountry "X" and province "Y" give area "X Y".
			String region = selectedCountry + " " + province;
			Logger.log(Log.DEBUG, "SelectCountryActivity " + region);
			Intent intent = new Intent();
			intent.putExtra("area",region);
			this.setResult(100, intent);
			this.finish();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Stores the name in the shared static field and returns it unchanged.
	 */
	public static String setSelectedCountry(String result) {
		CountryActivity.selectedCountry = result;
		return result;
	}
	
	
}
