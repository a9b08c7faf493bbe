/*
 * Shows string pairs from a map as a list whose rows carry a source text and a count text. The
 * constructor copies the map's keys and values into two parallel lists in the map's own iteration
 * order, and getView reads row n from both lists. getCount uses the map size, while keys and
 * values keep the order taken when the adapter was built.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IntegralDetailAdapter extends BaseAdapter {

    public Map<String,String> dataMap = new HashMap<>();
    public List<String> keys = new ArrayList<>();
    public List<String> values = new ArrayList<>();
    public LayoutInflater inflater;

    public IntegralDetailAdapter(Context c,Map<String,String> data){
        this.dataMap = data;
        this.inflater = LayoutInflater.from(c);
        // Row order is whatever order the given map iterates in; key n and value n always come
        // from the same entry.
        Iterator iter = data.keySet().iterator();
        while (iter.hasNext()){
            String key = (String) iter.next();
            keys.add(key);
            values.add(data.get(key));
        }
    }

    @Override
    public int getCount() {
        return dataMap == null?0:dataMap.size();
    }

    @Override
    public Object getItem(int position) {
        // Looks the value up again in the map by the row's key.
        return dataMap.get(keys.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IntegralDetailHolder holder = new IntegralDetailHolder();
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.integral_detail_item, null);
            holder.sourceView = (TextView)convertView.findViewById(R.id.source);
            holder.countView = (TextView)convertView.findViewById(R.id.count);
            // The holder rides on the row view so recycled rows skip the findViewById calls.
            convertView.setTag(holder);
        }else {
            holder = (IntegralDetailHolder)convertView.getTag();
        }
        holder.sourceView.setText(keys.get(position));
        holder.countView.setText(values.get(position));
        return convertView;
    }

    public class  IntegralDetailHolder{
        public TextView sourceView;
        public TextView countView;
    }
}
