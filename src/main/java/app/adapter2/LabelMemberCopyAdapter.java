/*
 * Lists members like the plain label adapter, but also caps how many boxes may be ticked and
 * reports each change to an OnCheckChangeListener. The constructor counts the locked jids into
 * selectedCount. getView sets each box's state while its listener is detached, then attaches a new
 * listener. That listener compares the size of the hosting LabelMemberFragmentActivityCopy's
 * select collection against a limit derived from totalLimit, minLimit and selectedCount. When the
 * limit is reached, the tick is reported and then undone.
 */
package app.adapter2;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import app.store.ContacterManager;
import app.store.VCardDao;
import com.raltarel.civetphone.app.ui.LabelMemberFragmentActivityCopy;
import app.util.SelranoUtil;
import app.util.ImageUtils;
import util.StringUtil;
import logging.Logger;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.RoundRectImageView;

import java.util.List;
import java.util.Locale;

public class LabelMemberCopyAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public Context context;
    public List<User> users;
    public List<String> lockedNames;
    public boolean showCheckBox = false;
    public int mode;
    public int minLimit = 0;
    /**
     * Starts at the number of locked jids passed to the constructor; updateData does not recount
     * it.
     */
    public int selectedCount = 0;
    public int totalLimit = 0;


    public interface OnCheckChangeListener{
        /**
         * isBeyondRange is false when a tick was refused because the limit was reached, and true
         * for every other change, including unticks.
         */
        void onItemChecked(boolean isChecked,String jid, boolean isBeyondRange);
    }

    public OnCheckChangeListener listener;

    public LabelMemberCopyAdapter(Context context, List<User> users, List<String> lockedNames, boolean showCheckBox, int mode, int minLimit, int totalLimit) {
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.users = users;
        this.lockedNames = lockedNames;
        if(lockedNames != null)
         this.selectedCount += lockedNames.size();
        ContacterManager cm = ContacterManager.getInstance(context);
        this.showCheckBox = showCheckBox;
        this.mode = mode;
        Logger.log(Log.DEBUG, "LabelMemberAdapterCopy.construct   mode-->" + mode);
        this.minLimit = minLimit;
        this.totalLimit = totalLimit;
    }



    public void updateData(List<User> users, List<String> lockedNames) {
        this.users = users;
        this.lockedNames = lockedNames;
        notifyDataSetChanged();
    }

    public void setListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return this.users == null ? 0 : this.users.size();
    }

    @Override
    public Object getItem(int i) {
        return this.users.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LabelMemberCopyHolder holder;
        final String jid = users.get(position).getJid();
        String name = getItem(position).toString();
        if (convertView == null) {
            holder = new LabelMemberCopyHolder();
            convertView = inflater.inflate(R.layout.labelmember_item_copy, parent, false);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.select_box);

            holder.headImage = (RoundRectImageView) convertView.findViewById(R.id.headimage);
            holder.headImage.setType(1);
            holder.headImage.setBorderRadius(15);
            holder.nameView = (TextView) convertView.findViewById(R.id.username);
            convertView.setTag(holder);
        } else {
            holder = (LabelMemberCopyHolder) convertView.getTag();
        }
        if (users != null && users.get(position) != null)
            holder.nameView.setText(users.get(position).getName());
        holder.nameView.setTag(jid);

            VCardInfo vcard = VCardDao.getInstance(context).getVCardInfo(jid.toLowerCase(Locale.ENGLISH));
            if (vcard != null){
                ImageUtils.loadAvatarOrDefault(context, jid.toLowerCase(Locale.ENGLISH), vcard.getHeadType(), holder.headImage, R.drawable.pin_person_nophoto_74);
            } else {
                ImageUtils.loadAvatarOrDefault(context, jid.toLowerCase(Locale.ENGLISH), "", holder.headImage, R.drawable.pin_person_nophoto_74);
            }

        if (showCheckBox) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if(mode == 0){
                // The old listener is removed before setChecked, so restoring a recycled row's
                // state does not fire the previous row's callback as if the user had ticked it.
                holder.checkBox.setOnCheckedChangeListener(null);
                if (lockedNames != null &&  lockedNames.contains(jid)) {//锁定联系人
                    holder.checkBox.setChecked(true);
                    holder.checkBox.setEnabled(false);
                } else {
                    LabelMemberFragmentActivityCopy teamAndLabelMemberActivity = (LabelMemberFragmentActivityCopy) context;
                    if (teamAndLabelMemberActivity.select.contains(jid)){
                        holder.checkBox.setChecked(true);
                        holder.checkBox.setEnabled(true);
                    } else{
                        holder.checkBox.setChecked(false);
                        holder.checkBox.setEnabled(true);
                    }
                }
            }else if(mode == 1 || mode == 2) {
                String myJid = StringUtil.addDomain(SelranoUtil.getLoginConfig(context).getUsername(), SelranoUtil.getLoginConfig(context).getServerName());
                holder.checkBox.setOnCheckedChangeListener(null);
                if ((lockedNames != null && lockedNames.contains(jid)) || jid.equals(myJid)) {
                    convertView.setAlpha((float) 0.8);
                    holder.checkBox.setChecked(false);
                    holder.checkBox.setEnabled(false);
                    // Besides being disabled, locked rows and the user's own row hide the box
                    // entirely in modes 1 and 2.
                    holder.checkBox.setVisibility(View.GONE);
                } else {
                    convertView.setAlpha((float) 1.0);
                    LabelMemberFragmentActivityCopy teamAndLabelMemberActivity = (LabelMemberFragmentActivityCopy) context;
                    if (teamAndLabelMemberActivity.select.contains(jid)) {
                        holder.checkBox.setChecked(true);
                        holder.checkBox.setEnabled(true);
                    } else {
                        holder.checkBox.setChecked(false);
                        holder.checkBox.setEnabled(true);
                    }
                }
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        // A fresh listener is attached on every bind so it captures this row's jid; it is attached
        // even when the box is hidden.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The limit is totalLimit minus selectedCount when totalLimit exceeds minLimit and
                // selectedCount is above 1; otherwise it is minLimit. Example: totalLimit 10,
                // minLimit 5 and selectedCount 3 give 7, while selectedCount 1 gives 5.
                int selecteable = totalLimit > minLimit && selectedCount > 1 ? (totalLimit - selectedCount) : minLimit;
                // A tick is refused only when select already holds at least the limit and the
                // limit is non-negative. A negative limit never refuses: totalLimit 10 with
                // selectedCount 12 gives -2. With no listener set, a refused tick stays checked.
                if(isChecked && ((LabelMemberFragmentActivityCopy)getContext(LabelMemberCopyAdapter.this)).select.size() >= selecteable && selecteable >= 0){
                    if (listener != null){
                        listener.onItemChecked(isChecked, jid, false);
                        CheckBox checkBox = (CheckBox) buttonView;
                        // Unticking here fires this same listener again with isChecked false,
                        // which takes the else branch and reports (false, jid, true).
                        checkBox.setChecked(false);
                    }
                }else{
                    if (listener != null){
                        listener.onItemChecked(isChecked, jid, true);
                    }
                }
            }
        });
        return convertView;
    }

    public class LabelMemberCopyHolder {
        public RoundRectImageView headImage;
        public TextView nameView;
        public CheckBox checkBox;
    }

    /**
     * These static accessors return the adapter's fields; the check listener uses getContext to
     * reach the hosting activity's select collection.
     */
    public static Context getContext(LabelMemberCopyAdapter labelMemberCopyAdapter){
        return labelMemberCopyAdapter.context;
    }

    public static int getMinLimit(LabelMemberCopyAdapter adapter) {
        return adapter.minLimit;
    }

    public static int getSelectedCount(LabelMemberCopyAdapter adapter) {
        return adapter.selectedCount;
    }

    public static int getLimit(LabelMemberCopyAdapter adapter) {
        return adapter.totalLimit;
    }


}
