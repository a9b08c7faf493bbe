/*
 * Drag-reorderable list of Contacts phone entries built on DragItemAdapter. Each row shows an area
 * label, a type label followed by the number's digits, and the contact's number field. Rows are
 * drawn in an unusable color when the contact's state is false and in the main color otherwise.
 * The Contacts object is stored as the row view's tag, so the click listener set through
 * setOnItemClickListener can read the tapped entry. Drag handling uses the grab handle id and
 * long-press flag passed to the constructor, and each item's rank id serves as its stable id.
 */
package com.raltarel.civetphone.app.adapter.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.List;
import java.util.regex.Pattern;

import app.model2.Contacts;

public class EditPhoneAdapter extends DragItemAdapter<Contacts, EditPhoneAdapter.EditPhoneViewHolder> {

    public int layoutId;

    public Context context;

    public int grabHandleId;

    public boolean dragOnLongPress;

    public View.OnClickListener itemClickListener = null;

    public EditPhoneAdapter(Context context, List<Contacts> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        this.layoutId = layoutId;
        this.grabHandleId = grabHandleId;
        this.dragOnLongPress = dragOnLongPress;
        setItemList(list);
        this.context = context;
    }


    /**
     * 去掉字符串中的非数字字符
     */
    public final String stripNonDigits(String phoneNumber) {
        String pattern = "[^0-9]";
        Pattern r = Pattern.compile(pattern);
        // For example, "(010) 12-34" becomes "0101234", and a string with no digits becomes empty.
        // phoneNumber must not be null.
        return r.matcher(phoneNumber).replaceAll("");
    }

    @Override
    public void onBindViewHolder(EditPhoneViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (mItemList != null) {
            Contacts contacts = mItemList.get(position);
            int phoneType = contacts.getType();
            String phoneNum = contacts.getContactName();
            // The digits come from getContactName, not getContactNum, and a null name becomes an
            // empty string.
            phoneNum = phoneNum == null ? "" : stripNonDigits(phoneNum);
            String phoneType_string;
            // Types 0 to 3 pick the mobile, extension, fixed and other labels. Any other type uses
            // the other label when the name is null, and otherwise the name itself followed by its
            // digits.
            switch (phoneType) {
                case 0:
                    phoneType_string = context.getResources().getString(R.string.mobile_phone) + phoneNum;
                    break;
                case 1:
                    phoneType_string = context.getResources().getString(R.string.extend_phone) + phoneNum;
                    break;
                case 2:
                    phoneType_string = context.getResources().getString(R.string.fixed_phone) + phoneNum;
                    break;
                case 3:
                    phoneType_string = context.getResources().getString(R.string.other_phone)  + phoneNum;
                    break;
                default:
                    if (contacts.getContactName() == null) {
                        phoneType_string = context.getResources().getString(R.string.other_phone)  + phoneNum;
                    } else {
                        phoneType_string = contacts.getContactName() + phoneNum;
                    }
            }

            // A null area, the text "null" and the code CN all show 中国; any other value is shown
            // as given.
            if (contacts.getContactArea()==null||"null".equals(contacts.getContactArea())) {
                holder.areaNameView.setText("中国");
            }else if(contacts.getContactArea().equals("CN")){
                holder.areaNameView.setText("中国");
            }else{
                holder.areaNameView.setText(contacts.getContactArea());
            }

            holder.setNameView.setText(phoneType_string);

            holder.backValueView.setText(contacts.getContactNum());
            boolean flag = contacts.getContactState();
            // Both branches set all three colors because rows are recycled and would otherwise
            // keep the previous row's colors.
            if (!flag) {
                holder.areaNameView.setTextColor(context.getResources().getColor(R.color.phoneNumcantUse));
                holder.setNameView.setTextColor(context.getResources().getColor(R.color.phoneNumcantUse));
                holder.backValueView.setTextColor(context.getResources().getColor(R.color.phoneNumcantUse));
            } else {
                holder.areaNameView.setTextColor(context.getResources().getColor(R.color.selrano_main_color_one));
                holder.setNameView.setTextColor(context.getResources().getColor(R.color.selrano_main_color_one));
                holder.backValueView.setTextColor(context.getResources().getColor(R.color.selrano_main_color_one));
            }

            holder.itemView.setTag(contacts);
            // The listener is reassigned on every bind, so changing it affects rows only as they
            // are next bound.
            holder.itemView.setOnClickListener(itemClickListener);
        }
    }

    @Override
    public EditPhoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new EditPhoneViewHolder(view);
    }


    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public long getUniqueItemId(int position) {
        // DragItemAdapter uses this id to track items while they move, so rank ids should differ
        // between entries.
        return mItemList.get(position).getRankId();
    }


    public class EditPhoneViewHolder extends DragItemAdapter.ViewHolder {

        public TextView areaNameView;
        public TextView setNameView;
        public TextView backValueView;


        public EditPhoneViewHolder(final View itemView) {

            // grabHandleId and dragOnLongPress are read from the adapter when each holder is
            // created, so changing them affects only new holders.
            super(itemView, grabHandleId, dragOnLongPress);
            areaNameView = (TextView) itemView.findViewById(R.id.show_areaname);
            setNameView = (TextView) itemView.findViewById(R.id.show_setName);
            backValueView = (TextView) itemView.findViewById(R.id.show_back_value);
            ImageView dragImg = (ImageView)itemView.findViewById(R.id.iv_drag);
        }

        @Override
        public void onItemClicked(View view) {
        }
    }
}
