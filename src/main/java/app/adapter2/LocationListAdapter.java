/*
 * Supplies a list view with one row per string in the given list. Each row is inflated from
 * location_layout and shows its string in the tvColorSet text view. Rows are recycled: a holder
 * stored as the row's tag keeps the looked-up label, so findViewById runs only when a row is first
 * inflated.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import java.util.List;

public class LocationListAdapter extends BaseAdapter{
    /**
     * Key passed to getSystemService in the constructor to obtain the inflater.
     */
    public String serviceName = Context.LAYOUT_INFLATER_SERVICE;
    public  LayoutInflater inflater;  //布局装载器对象
    public List<String> items;

    public LocationListAdapter(Context context,List<String> items) {
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(serviceName);
    }
    public class LocationViewHolder{
        public TextView label;
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        if(items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if(items == null) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocationViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.location_layout, null);
            // Applied only on first inflation; a recycled row keeps the padding it already has.
            convertView.setPadding(1, 0, 1, 0);
            holder = new LocationViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.tvColorSet);
            convertView.setTag(holder);
        } else {
            holder = (LocationViewHolder) convertView.getTag();
        }
        String label = items.get(position);
        holder.label.setText(label);
        return convertView;
    }
}
