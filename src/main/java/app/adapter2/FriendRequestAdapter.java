/*
 * Lists FunctionRecord friend requests, one new_friend_list_item row each, recycled through a
 * holder in the view tag. setRequests swaps the whole list and removeRequest drops one entry, and
 * both refresh the list view. getView chooses the avatar (a language-specific placeholder for
 * departed users), resolves the name from title, contact or vCard, and sets the status text or the
 * action button from the record's level. The one shared click listener is attached to every action
 * button with the row's record as the button tag, so the listener must read getTag to know which
 * request was tapped.
 */
package app.adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.RoundRectImageView;

import java.util.List;

import app.model2.FunctionRecord;
import app.store.ContacterManager;
import app.store.VCardDao;
import app.util.SelranoUtil;
import app.util.ImageUtils;
import util.StringUtil;

/**
 * 展示好友请求信息的适配器
 */
public class FriendRequestAdapter extends BaseAdapter {

    public Context context;

    public List<FunctionRecord> requests;

    public LayoutInflater inflater;

    /**
     * Receives clicks from every row's action button; the tapped request is the FunctionRecord
     * stored in the button's tag.
     */
    public View.OnClickListener actionListener;


    public FriendRequestAdapter(Context context, List<FunctionRecord> requests, View.OnClickListener actionListener) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.requests = requests;
        this.actionListener = actionListener;
    }

    /**
     * Replaces the list reference itself, so later changes to the passed list show up here after
     * the next refresh.
     */
    public void setRequests(List<FunctionRecord> requests) {
        this.requests = requests;
        notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to the request by the list's equals; a null list makes this
     * a no-op with no refresh.
     */
    public void removeRequest(FunctionRecord request) {
        if (requests != null) {
            requests.remove(request);
            notifyDataSetChanged();
        }
    }

    public class FriendRequestHolder {
        public RoundRectImageView head;
        public TextView name;
        public TextView hint;
        public Button action;
        public TextView actionText;

    }

    @Override
    public int getCount() {
        return requests == null ? 0 : requests.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this does not check for a null list.
        return requests.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FriendRequestHolder holder = null;
        FunctionRecord request = requests.get(position);
        if (convertView == null) {
            holder = new FriendRequestHolder();
            convertView = inflater.inflate(R.layout.new_friend_list_item, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.head = (RoundRectImageView) convertView.findViewById(R.id.iv_head);
            holder.head.setType(1);
            holder.head.setBorderRadius(15);
            holder.hint = (TextView) convertView.findViewById(R.id.tv_hint);
            holder.action = (Button) convertView.findViewById(R.id.btn_action);
            // Theme indexes 0, 1 and 2 each pick a button background; any other value keeps the
            // layout's own. This runs only when a row is inflated, so recycled rows keep the
            // background chosen then.
            if (AppContext.themeIndex == 0) {
                holder.action.setBackgroundResource(R.drawable.theme1_btn_short_coffee_bg);
            } else if (AppContext.themeIndex == 1) {
                holder.action.setBackgroundResource(R.drawable.theme2_btn_short_coffee_bg);
            } else if (AppContext.themeIndex == 2) {
                holder.action.setBackgroundResource(R.drawable.btn_short_coffee_bg);
            }
            holder.actionText = (TextView) convertView.findViewById(R.id.tv_action);
            convertView.setTag(holder);
        } else {
            holder = (FriendRequestHolder) convertView.getTag();
        }

        // 如果是離職人員
        if (SelranoUtil.isDeparted(context, request.getCode())) {
            // 根據當前語言版本 加載不同頭像
            if (SelranoUtil.getLanguageType().equals("cn")) {
                ImageUtils.loadAvatar(context, "", holder.head, R.drawable.leave_job_head_cn);
            } else if (SelranoUtil.getLanguageType().equals("tw")) {
                ImageUtils.loadAvatar(context, "", holder.head, R.drawable.leave_job_head_tw);
            } else if (SelranoUtil.getLanguageType().equals("en")) {
                ImageUtils.loadAvatar(context, "", holder.head, R.drawable.leave_job_head_en);
            } else if (SelranoUtil.getLanguageType().equals("ja")) {
                ImageUtils.loadAvatar(context, "", holder.head, R.drawable.leave_job_head_ja);
            } else {
                ImageUtils.loadAvatar(context, "", holder.head, R.drawable.leave_job_head_cn);
            }
        } else {
            // The summary is the avatar source, with pin_person_nophoto_50 as the fallback image.
            ImageUtils.loadAvatar(context, request.getSummary(), holder.head, R.drawable.pin_person_nophoto_50);
        }

        // Name order: the record's title when not blank, otherwise the contact found by the code,
        // otherwise the vCard nickname; if none is found it stays null.
        String name = null;
        if (StringUtil.isBlank(request.getTitle())) {
            User user = ContacterManager.getInstance(context).getContactByJid(request.getCode());
            if (!StringUtil.isBlank(user)) {
                name = user.getName();
            } else {
                VCardDao vCardManager = VCardDao.getInstance(context);
                VCardInfo vCard = vCardManager.getVCardInfo(request.getCode());
                if (!StringUtil.isBlank(vCard)) {
                    name = vCard.getNickname();
                }
            }
        } else {
            name = request.getTitle();
        }
        holder.name.setText(name);

        // 为按钮设置监听器，注意这里为了在监听器中传递参数request，将其设置为按钮的tag了
        holder.action.setOnClickListener(actionListener);
        // Reset on every bind because a recycled button would otherwise still carry the previous
        // row's request.
        holder.action.setTag(request);
        String myName = context.getResources().getString(R.string.muc_nickname_self);

        // Levels 4 and 6 both show relation_accepted and differ only in the hint's word order;
        // level 1 is the only one with the visible accept button; levels 0, 2 and 5 show their own
        // status text. For any other level nothing below runs, so the row keeps the texts and
        // visibilities it last had.
        if (request.getLevel() == 4) {
            // 对方接受了你的好友申请
            holder.actionText.setVisibility(View.VISIBLE);
            holder.action.setVisibility(View.GONE);
            holder.actionText.setText(context.getResources().getString(R.string.relation_accepted));
            holder.hint.setText(name + context.getString(R.string.has_agree) + myName + context.getString(R.string.request_from));
        } else if (request.getLevel() == 1) {
            // 别人邀请你加为好友
            holder.actionText.setVisibility(View.GONE);
            holder.action.setVisibility(View.VISIBLE);
            holder.action.setText(context.getResources().getString(com.artifex.R.string.accept));
            holder.hint.setText(context.getString(R.string.request_add_friend));
        } else if (request.getLevel() == 2) { // 对方拒绝了好友申请
            holder.actionText.setVisibility(View.VISIBLE);
            holder.action.setVisibility(View.GONE);
            holder.actionText.setText(context.getResources().getString(R.string.relation_refused));
            // The refusal hint uses the raw title, not the resolved name, so a blank title leaves
            // no name in it.
            holder.hint.setText(context.getString(R.string.has_refuse) + request.getTitle() + context.getString(R.string.request_from));
        } else if (request.getLevel() == 0) {
            holder.actionText.setVisibility(View.VISIBLE);
            holder.action.setVisibility(View.GONE);
            holder.actionText.setText(context.getResources().getString(R.string.request_accepted));
            holder.hint.setText(context.getString(R.string.apply_add_friend_part1) + name + context.getString(R.string.apply_add_friend_part2));
        } else if (request.getLevel() == 5) { // 好友关系已删除
            holder.actionText.setVisibility(View.VISIBLE);
            holder.action.setVisibility(View.GONE);
            holder.actionText.setText(context.getResources().getString(R.string.relation_delete));
            holder.hint.setText(context.getResources().getString(R.string.has_delete_ship));
        } else if (request.getLevel() == 6) {
            holder.actionText.setVisibility(View.VISIBLE);
            holder.action.setVisibility(View.GONE);
            holder.actionText.setText(context.getResources().getString(R.string.relation_accepted));
            holder.hint.setText(myName + " " + context.getString(R.string.has_agree) + " " + name + " " + context.getString(R.string.request_from));
        }
        return convertView;
    }

    /**
     * Adds nothing to the base behaviour; setRequests and removeRequest call it to redraw the
     * list.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
