package com.raltarel.civetphone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.raltarel.civetphone.model.bean.PlatformGroup;

import java.util.List;

import app.model2.SubscribeMainBean;

/** The public service platforms under their catalogs: a catalog's name, then each platform's name and description. */
public class PublicPlatformAdapter extends BaseExpandableListAdapter {

    public Context context;
    public List groups;

    public PublicPlatformAdapter(Context context, List groups) {
        this.context = context;
        this.groups = groups;
    }

    public void setData(List groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return ((PlatformGroup) groups.get(groupPosition)).platforms.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ((PlatformGroup) groups.get(groupPosition)).platforms.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(((PlatformGroup) groups.get(groupPosition)).name);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        SubscribeMainBean platform = (SubscribeMainBean) getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(platform.getSubContent());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(platform.getSubSummary());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
