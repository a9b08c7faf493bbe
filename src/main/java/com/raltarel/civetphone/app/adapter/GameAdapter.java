package com.raltarel.civetphone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltarel.civetphone.model.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

/** The rows of the game zone's and app manager's lists: each app's name and introduction. */
public class GameAdapter extends BaseAdapter {

    public Context context;
    public List items;
    public int rowLayout = android.R.layout.simple_list_item_2;

    public GameAdapter(Context context, List items) {
        this.context = context;
        this.items = items == null ? new ArrayList() : items;
    }

    public void setData(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void release() {
        items = null;
        context = null;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(rowLayout, parent, false);
        }
        AppInfo app = (AppInfo) items.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(app.appName);
        TextView intro = (TextView) convertView.findViewById(android.R.id.text2);
        if (intro != null) {
            intro.setText(app.introduction);
        }
        return convertView;
    }
}
