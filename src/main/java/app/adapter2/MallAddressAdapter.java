/*
 * Shows each AddressInfo as a row from mall_address with three parts: the full address, a
 * recipient line, and an icon that appears only for the default address. The full address joins
 * province, city, district and detail with no separator. Recycled rows reuse a MallViewHolder kept
 * in the view tag, so the three views are looked up once per inflated row.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import model.AddressInfo;

import java.util.List;

public class MallAddressAdapter extends BaseAdapter {
    public Context context;
    public List<AddressInfo> addresses;

    public static class MallViewHolder {
        public TextView recipientView;
        public TextView addressView;
        public ImageView defaultIcon;
    }

    /**
     * The list is held by reference, not copied, so later changes to it show once the adapter is
     * told to refresh.
     */
    public MallAddressAdapter(Context context, List<AddressInfo> beans,
                              View.OnClickListener itemClickListener) {
        this.context = context;
        this.addresses = beans;
    }

    public int getCount() {
        if (addresses == null) {
            return 0;
        }
        return addresses.size();
    }

    @Override
    public Object getItem(int i) {
        return addresses.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        AddressInfo address = addresses.get(i);
        MallViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mall_address, null);
            holder = new MallViewHolder();
            holder.addressView = (TextView) convertView.findViewById(R.id.address_text);
            holder.recipientView = (TextView) convertView.findViewById(R.id.userName_text);
            holder.defaultIcon=(ImageView) convertView.findViewById(R.id.iv_default_note);
            convertView.setTag(holder);
        } else {
            holder = (MallViewHolder) convertView.getTag();
        }
        holder.addressView.setText(address.getProvince() +
                address.getCity() + address.getDistrict() + address.getDetail());

        // The recipient line is the localized reciever_title string, then the recipient name, then
        // " / ", then the phone number.
        holder.recipientView.setText(context.getResources().getString(R.string.reciever_title) + address.getRecipient()+" / "+
                        address.getPhone());
        // Only a flag of exactly 1 shows the icon; any other value hides it with GONE so it takes
        // no space. Both branches are needed because a recycled row may still show the icon from
        // an earlier default address.
        if (address.getDefaultFlag() == 1)
        {
            holder.defaultIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.defaultIcon.setVisibility(View.GONE);
        }

        return convertView;
    }
}
