/*
 * Lists LabelInfo devices, showing each one's name, model and formatted creation time in a row.
 * Rows are reused through a DeviceViewHolder kept in the view tag. setDevices swaps in a new list
 * and redraws it, while the constructor only stores the initial list.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import app.model2.LabelInfo;
import util.DateUtil;

import java.util.List;

public class DeviceRecordAdapter extends BaseAdapter {

    public List<LabelInfo> devices;
    public LayoutInflater inflater;

    public DeviceRecordAdapter(Context context, List<LabelInfo> devices) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.devices = devices;
    }

    public void setDevices(List<LabelInfo> devices) {
        this.devices = devices;
        // Without this call the list would keep showing the old rows until something else
        // triggered a refresh.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is shown as empty.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final LabelInfo device = devices.get(position);
        DeviceViewHolder holder;
        // A new view is inflated only when there is none to reuse; either way, all three fields
        // are rewritten below.
        if (convertView == null) {
            holder = new DeviceViewHolder();
            convertView = inflater.inflate(R.layout.device_record_item, null);
            holder.deviceNameView = (TextView) convertView.findViewById(R.id.device_name);
            holder.deviceTimeView = (TextView) convertView.findViewById(R.id.device_create_time);
            holder.deviceModelView = (TextView) convertView.findViewById(R.id.device_model);

            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }
        holder.deviceNameView.setText(device.getDeviceName());
        holder.deviceModelView.setText(device.getDeviceModel());
        // The raw creation time is turned into display text by DateUtil.formatTime.
        holder.deviceTimeView.setText(DateUtil.formatTime(device.getCreateTime()));

        return convertView;
    }


    public class DeviceViewHolder {
        public TextView deviceNameView;
        public TextView deviceTimeView;
        public TextView deviceModelView;
    }

}
