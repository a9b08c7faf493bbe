/*
 * Binds a list of SelectableItem groups to list rows, each showing the item's title and, in a
 * second text field, the item's URL value. The mode given to the constructor decides whether rows
 * carry a checkbox: 0 hides it, and any other value shows it except on rows whose title equals
 * either of two resource strings. Row styling and the second field's visibility depend on whether
 * the title contains certain resource strings. In mode 1 each checkbox writes its state back into
 * its item and redraws the list, so the items themselves hold the selection.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import app.model2.SelectableItem;

import java.util.ArrayList;

public class GroupListAdapter extends BaseAdapter {
    /**
     * Obtained from the context's system service in the constructor; getView inflates every new
     * row with it.
     */
    public LayoutInflater inflater;
    public String serviceName = Context.LAYOUT_INFLATER_SERVICE;
    /**
     * The constructor keeps the caller's list reference, and mode 1 checkbox changes write into
     * these same items.
     */
    public ArrayList<SelectableItem> groups;
    public Context context;
    /**
     * 0 hides checkboxes; 1 shows them and binds them to item state; any other value shows them
     * with no listener and no state binding.
     */
    public int mode = 0;

    public GroupListAdapter(int mode, Context context, String serviceName, ArrayList<SelectableItem> groups)
    {
        this.context = context;
        this.groups = groups;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        if(groups == null){
            return 0;
        }
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        if(groups == null){
            return null;
        }
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Kept in the row's tag so a recycled row skips the findViewById lookups.
     */
    public class GroupViewHolder {
        public TextView groupNameText;// 名字
        public TextView sizeText;// 成员大小
        public CheckBox checkBox;//选择
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // A null convertView means the list has no row to recycle, so one is inflated and its
        // views are cached; otherwise the cached holder is reused.
        if (null == convertView) {
            holder = new GroupViewHolder();

            convertView = inflater.inflate(R.layout.friendcircle_group_item,
                    null);
            holder.sizeText = (TextView) convertView.findViewById(R.id.group_size);
            ImageView arrow = (ImageView) convertView.findViewById(R.id.group_arrow);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_checkbox);
            holder.groupNameText = (TextView) convertView
                    .findViewById(R.id.group_name);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // Visibility is set on every bind because a recycled row keeps whatever state it had for
        // its previous item.
        if(mode == 0){
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            // Even when checkboxes are shown, a row titled exactly with the R.string.visual_range
            // or R.string.divide_group text gets none.
            if (groups.get(position).getTitle().equals(context.getResources().getString(R.string.visual_range)) || groups.get(position).getTitle().equals(context.getResources().getString(R.string.divide_group))) {
                holder.checkBox.setVisibility(View.GONE);
            }
        }
        // Titles containing the notes or new-friend-group strings hide the second field; every
        // other title shows it again.
        if(groups.get(position).getTitle().contains(context.getResources().getString(R.string.friend_group_notes))){
            holder.sizeText.setVisibility(View.GONE);
        } else if(groups.get(position).getTitle().contains(context.getResources().getString(R.string.new_friend_group))){
            holder.sizeText.setVisibility(View.GONE);
        } else {
            holder.sizeText.setVisibility(View.VISIBLE);
        }


        final String title = groups.get(position).getTitle();
        holder.groupNameText.setText(title);
        final String url = groups.get(position).getUrl();
        // The item's URL value is what fills the size field.
        holder.sizeText.setText(url);

        // A title containing the notes string is drawn as a description at size 14 in the
        // description color; all others use the main color at size 15.
        if(groups.get(position).getTitle().contains(context.getResources().getString(R.string.friend_group_notes))){
            //说明
            holder.groupNameText.setTextColor(context.getResources().getColor(R.color.selrano_assisted_color_desc_text));
            holder.groupNameText.setTextSize(14);
        } else {
            holder.groupNameText.setTextColor(context.getResources().getColor(R.color.selrano_main_color_one));
            holder.groupNameText.setTextSize(15);
        }

        if(mode == 1){
            // The old listener is removed first; otherwise setChecked on a recycled row would fire
            // the previous position's listener and overwrite that item's selection.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(groups.get(position).isChecked());
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    groups.get(position).setChecked(isChecked);
                    // Redraws all rows so the list reflects the changed item.
                    notifyDataSetChanged();
                }
            });

            // Sets the box again from the item flag with the new listener attached; CompoundButton
            // fires the listener only when the state actually changes, so a matching value causes
            // no write-back.
            if(!groups.get(position).isChecked()){
                holder.checkBox.setChecked(false);
            } else {
                holder.checkBox.setChecked(true);
            }
        }

        return convertView;
    }
}
