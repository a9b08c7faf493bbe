/*
 * Shows country names with their dialing codes in a letter-grouped list and returns the chosen
 * name and code. onCreate runs loadCountries, which reads the "from" extra and parses code:name
 * pairs from a resource string into sort keys, a key-to-entry map and per-letter child lists.
 * initView then binds the adapter and listeners to those lists. When "from" is "register" or
 * "addContact", any entry is returned with RESULT_OK. Otherwise only the codes "86" and "886" are
 * returned, and any other choice shows a toast and leaves the screen open.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.SideBar;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import app.util.GroupNameUtil;

@SuppressLint("NewApi")
public class CountryCodeActivity extends BaseActivity {
	private Context context;
	/**
	 * Keyed by sort key, which each row's tag holds; an entry whose key repeats replaces the
	 * earlier one.
	 */
	private Map<String, CountryCodeEntry> countries;
	private ExpandableListView countryList;
	/**
	 * Ascending first letters of the sort keys, one per group, in the same order as sectionList.
	 */
	private String[] groupHeaders;
	private List<List<String>> childGroups = new ArrayList<List<String>>();
	private TextView centerTextView;
	private SideBar sideBar;
	private String[] letters = {"#","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	/**
	 * Group letters in group order, so a side-bar letter maps to a group index.
	 */
	private List sectionList=new ArrayList();
	/**
	 * The caller's "from" extra; onChildClick uses it to decide which codes may be returned.
	 */
	private String from;
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void initView(){
		centerTextView=(TextView) findViewById(R.id.country_centertvshow);
		countryList = (ExpandableListView) this.findViewById(R.id.country_code_list);
		countryList.setAdapter(adapter);
		for(int i=0;i<groupHeaders.length;i++){
			countryList.expandGroup(i);
		}
		countryList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				boolean isExpanded = parent.isGroupExpanded(groupPosition);
				// Expanded groups consume the click and stay open; collapsed ones fall back to
				// default handling, which expands them.
				return isExpanded;
			}
		});
		// 设置子列表条目的单击事件监听器
		countryList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// The tag is the sort key set in getChildView.
						String tag = v.getTag().toString();
						CountryCodeEntry entry = countries.get(tag);
						if("addContact".equals(from)){
							Intent intent = new Intent();
							Bundle bundle = new Bundle();  
							bundle.putString("countryName", entry.name);   
							// Codes are trimmed before being returned, while the row text shows
							// them as parsed.
							bundle.putString("countryCode", entry.code.trim());   
							intent.putExtras(bundle);
							CountryCodeActivity.this.setResult(RESULT_OK, intent);
							CountryCodeActivity.this.finish();
						}else if("register".equals(from)){
							Intent intent = new Intent();
							Bundle bundle = new Bundle();  
							bundle.putString("countryName", entry.name);   
							bundle.putString("countryCode", entry.code.trim());   
							intent.putExtras(bundle);
							CountryCodeActivity.this.setResult(RESULT_OK, intent);
							CountryCodeActivity.this.finish();
						}else{
							// Outside the two named callers, only these two codes are accepted.
							if("86".equals(entry.code.trim())||"886".equals(entry.code.trim())){
								Intent intent = new Intent();
								Bundle bundle = new Bundle();  
								bundle.putString("countryName", entry.name);   
								bundle.putString("countryCode", entry.code.trim());   
								intent.putExtras(bundle);
								CountryCodeActivity.this.setResult(RESULT_OK, intent);
								CountryCodeActivity.this.finish();
							}else{
								//区号修改提示
								ToastUtil.show(getResources().getString(R.string.cant_bundingPhone));
							}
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
				
				// "#" has no group of its own, so it selects the first group.
				if(letter.equals("#")){
					countryList.setSelectedGroup(0);
				}else{
					// A letter without countries gives -1 and the selection is left alone.
					int i=sectionList.indexOf(letter);
					if(i!=-1)
						countryList.setSelectedGroup(i);
				}
			}
			
			@Override
			public void onActionUp() {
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
	
	private void loadCountries(){
		// from is read here, before any click can happen, so onChildClick can rely on it.
		from = getIntent().getStringExtra("from");
		String code = getResources().getString(R.string.country_code);
		if("register".equals(from)||"addContact".equals(from)){
			code = getResources().getString(R.string.country_code);
		}
		countries = new HashMap<String, CountryCodeEntry>();
		List<String> codes = new ArrayList();
		List<String> names = new ArrayList<String>();
		String[] datas = code.split("\\,");
		for(int i=0; i<datas.length; i++){
			// Each comma-separated item splits on colons into the code at index 0 and the name at
			// index 1.
			String[] temp = datas[i].split("\\:");
			names.add(temp[1]);
			codes.add(temp[0]);
		}
		
		int length = names.size();
		Set sections = new TreeSet();
		String[] temps = new String[length];
		for(int i=0; i<names.size(); i++){
			String s = names.get(i);
			// Upper-casing with Locale.ENGLISH keeps the key independent of the device locale; the
			// key must be non-empty for substring(0, 1) below.
			s = GroupNameUtil.toSortKey(s).trim().toUpperCase(Locale.ENGLISH);
			temps[i] = s ;
			CountryCodeEntry entry = new CountryCodeEntry(codes.get(i), names.get(i), s);
			
			countries.put(s, entry);
		}
		// Example: keys "BA", "AB", "AC" sort to AB, AC, BA, producing headers [A, B] and children
		// [[AB, AC], [BA]].
		Arrays.sort(temps, String.CASE_INSENSITIVE_ORDER);
		
		
		for(int i=0; i<length; i++){
			String currentCountry = temps[i].substring(0, 1);
			sections.add(currentCountry );
		}
		
		groupHeaders = new String[sections.size()];
		sections.toArray(groupHeaders);
		
		for(Iterator it = sections.iterator(); it.hasNext();){
			    String character = (String)it.next();
			    sectionList.add(character);
		 }
		
		// Each header scans all sorted keys, so its children keep sorted order.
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
			TextView name = new TextView(CountryCodeActivity.this.context);
			// Example: name "N" with code "1" shows as "N(1)".
			name.setText(countries.get(CountryCodeActivity.this.childGroups.get(groupPosition).get(childPosition)).name+"("+countries.get(CountryCodeActivity.this.childGroups.get(groupPosition).get(childPosition)).code+")");
			name.setPadding(10, 20, 0, 20);
			name.setTextSize(17);
			name.setTextColor(CountryCodeActivity.this.getResources().getColor(R.color.selrano_main_color_one));
			// onChildClick reads this key back to find the entry.
			name.setTag(CountryCodeActivity.this.childGroups.get(groupPosition).get(childPosition));
			return name;
		}

		public int getChildrenCount(int groupPosition) {
			return CountryCodeActivity.this.childGroups.get(groupPosition).size();
		}

		public long getCombinedChildId(long groupId, long childId) {
			return 0;
		}

		public long getCombinedGroupId(long groupId) {
			return 0;
		}

		public Object getGroup(int groupPosition) {
			return CountryCodeActivity.this.groupHeaders[groupPosition] + "";
		}

		public int getGroupCount() {
			return CountryCodeActivity.this.groupHeaders.length;
		}

		//获取组的id值
		public long getGroupId(int arg0) {
			return 0;
		}

		//获取显示指定组的视图对象
		@SuppressLint("NewApi")
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			TextView name = new TextView(CountryCodeActivity.this.context);
			name.setTextColor(CountryCodeActivity.this.getResources().getColor(R.color.selrano_assisted_color_desc_text));
			name.setPadding(10, 2, 0, 2);
			name.setTextSize(12);
			name.setText(CountryCodeActivity.this.groupHeaders[groupPosition]);
			name.setBackgroundResource(R.color.selrano_assisted_color_divide_region);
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
	 * loadCountries has to run before initView, which expands one group per header.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.country_code);
		initTopBar(getResources().getString(R.string.countty_code_title));
		context=this;
		loadCountries();
		initView();
	}
	
	/**
	 * Holds the dialing code and display name read by the adapter and the click handler.
	 */
	private class CountryCodeEntry {
		private String code;
		private String name;
		
		public CountryCodeEntry(String code, String name, String key) {
			this.code = code;
			this.name = name;
		}
	}
}
