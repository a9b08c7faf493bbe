package com.raltarel.civetphone.app.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.NearbyPerson;
import com.raltarel.civetphone.model.bean.VCardInfo;

import java.util.List;

/** The people nearby (NearbyActivity): each one's name, words and distance. */
public class NearbyAdapter extends BaseAdapter {

    private final Context context;
    private List<NearbyPerson> people;

    public NearbyAdapter(Context context, List<NearbyPerson> people, VCardInfo[] cards) {
        this.context = context;
        this.people = people;
    }

    public void setData(List<NearbyPerson> people) {
        this.people = people;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return people.size();
    }

    @Override
    public Object getItem(int position) {
        return people.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.nearby_item, parent, false);
        NearbyPerson person = people.get(position);
        ((TextView) row.findViewById(R.id.nearby_name)).setText(person.getName());
        ((TextView) row.findViewById(R.id.nearby_detail)).setText(person.getDetail());
        ((TextView) row.findViewById(R.id.nearby_distance)).setText(context.getString(R.string.nearby_distance, person.getDistance()));
        return row;
    }
}
