/*
 * Shows log lines in a list, one text row per string, coloured by the library each line mentions.
 * setItems swaps in a new list and redraws, and rows reuse recycled views through a holder kept in
 * the view's tag.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import java.util.List;

public class LogAdapter extends BaseAdapter {
    /**
     * Must not be null, because getCount reads its size without a check.
     */
    public List<String> items;
    public Context context;

    public LogAdapter(Context context, List<String> items) {
        this.items = items;
        this.context = context;
    }

    public void setItems(List<String> items) {
        this.items = items;
        // Without this call, the list would keep drawing the old rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.floatlog_item, null);
            holder = new LogViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.log);
            convertView.setTag(holder);
        }else{
            holder = (LogViewHolder)convertView.getTag();
        }
        if(items != null){
            String item = items.get(position);
            // Matching ignores case and runs in order, so a line such as "Smack via OkHttp" takes
            // the smack colour. A colour is set on every bind because a recycled row still carries
            // the colour of the line it showed before.
            if(item.toLowerCase().contains("smack")){
                holder.textView.setTextColor(Color.parseColor("#FF6666"));
            }else if(items.get(position).toLowerCase().contains("okhttp")){
                holder.textView.setTextColor(Color.parseColor("#009966"));
            }else{
                holder.textView.setTextColor(Color.parseColor("#3399CC"));
            }
            holder.textView.setText(items.get(position));
        }


        return convertView;
    }

    public class LogViewHolder {
        public TextView textView;
    }
}
