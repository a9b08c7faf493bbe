package e1;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import java.util.List;
import java.util.Locale;

import a2.CallRecord;

/**
 * The calls of a number in the call record screen: when each began, whether it went out or came
 * in (red when it never connected), and how long it lasted. A row carries its call as tag.
 */
public class RecordAdapter extends BaseAdapter {

    private final Context context;
    private final List<CallRecord> records;

    public RecordAdapter(Context context, List<CallRecord> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setPadding(30, 24, 30, 24);
            for (int i = 0; i < 3; i++) {
                TextView text = new TextView(context);
                text.setTextColor(Color.BLACK);
                row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, i == 0 ? 2 : 1));
            }
        }
        CallRecord record = records.get(position);
        ((TextView) row.getChildAt(0)).setText(record.startTime);
        TextView direction = (TextView) row.getChildAt(1);
        direction.setText(record.outgoing ? R.string.sip_record_call_out : R.string.sip_record_call_in);
        direction.setTextColor(record.duration > 0 ? Color.BLACK : Color.RED);
        ((TextView) row.getChildAt(2)).setText(String.format(Locale.ENGLISH, "%02d:%02d", record.duration / 60, record.duration % 60));
        row.setTag(record);
        return row;
    }
}
