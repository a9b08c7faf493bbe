/*
 * Shows subscription search results, one row per SubscribeMainBean with a title, summary,
 * subscribed label and ringed avatar. getView reuses rows through SearchSubHolder and sets every
 * field on each bind, so recycled rows keep nothing from their previous item.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import app.util.ImageUtils;
import com.raltarel.civetphone.view.widget.mood.CircleImageView;
import com.raltarel.view.widget.DensityUtil;

import java.util.List;

import app.model2.SubscribeMainBean;

/**
 * 订阅列表的Search适配器
 */
public class SearchSubAdapter extends BaseAdapter {

    public Context context;
    public List<SubscribeMainBean> items;
    public LayoutInflater inflater;


    public SearchSubAdapter(Context context, List<SubscribeMainBean> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list by reference and redraws; a null list gives zero rows.
     */
    public void updateItems(List<SubscribeMainBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SearchSubHolder holder;
        SubscribeMainBean subInfo = items.get(position);
        if (convertView == null) {
            holder = new SearchSubHolder();

            // Inflated with a null parent, so the list applies default layout params instead of
            // those on the row's root.
            convertView = inflater.inflate(R.layout.search_sub_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.search_test);
            holder.introView = (TextView) convertView.findViewById(R.id.search_testintroduce);
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.search_imagefortest);
            // The ring width is 2 dp converted to pixels for the screen density, set once when the
            // row is built.
            holder.avatarView.setBorderWidth(DensityUtil.dipToPx(context.getResources(), 2));
            holder.avatarView.setBorderColor(context.getResources().getColor(R.color.more_item_circle_ring));
            holder.subscribedView = (TextView) convertView.findViewById(R.id.show_is_sub);
            convertView.setTag(holder);
        } else {
            holder = (SearchSubHolder) convertView.getTag();
        }
        holder.titleView.setText(subInfo.getSubContent());
        holder.introView.setText(subInfo.getSubSummary());
            // A page index of exactly 1 selects the already_sub label; any other value, including
            // 0, selects has_not_sub.
            if (subInfo.getPageIndex() == 1) {
                holder.subscribedView.setText(context.getResources().getString(R.string.already_sub));
            } else {
                holder.subscribedView.setText(context.getResources().getString(R.string.has_not_sub));
            }
        String headUrl = subInfo.getImageName();
        // The image name is passed as the avatar url, and selrano_icon1 is the fallback image.
        ImageUtils.loadAvatar(context, headUrl, holder.avatarView , R.drawable.selrano_icon1);
        // The title view carries the bound bean as its tag, so the item can be read back from the
        // view.
        holder.titleView.setTag(subInfo);
        return convertView;
    }

    public class SearchSubHolder {
        public TextView titleView;
        public TextView subscribedView;
        public TextView introView;
        public CircleImageView avatarView;

    }


}
