/*
 * Backs a list view with one text row per string. Each recycled row inflates db_name_item only
 * once and caches its TextView in a holder stored as the view's tag.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import java.util.ArrayList;
import java.util.List;

public class DbNameAdapter extends BaseAdapter{
    public List<String> items = new ArrayList<>();
    public Context context;

    public DbNameAdapter(List<String> items, Context context){
        this.items = items;
        this.context = context;
    }
    @Override
    public int getCount() {
        // A null or empty list counts as zero rows.
        if(items != null && items.size() > 0){
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(items != null && items.size() > 0){
            // Null when the list is missing or empty; a position outside a non-empty list still
            // throws from List.get.
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DbNameViewHolder holder;
        // A row is inflated only when no recycled view is offered; otherwise the holder saved in
        // the tag avoids another findViewById lookup.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.db_name_item, null);
            holder = new DbNameViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.tv_dbname);
            convertView.setTag(holder);
        }else {
            holder = (DbNameViewHolder) convertView.getTag();
        }
        if(items != null){
            holder.textView.setText(items.get(position));
        }
        return convertView;
    }

    public class DbNameViewHolder{
        public TextView textView;
    }
}
