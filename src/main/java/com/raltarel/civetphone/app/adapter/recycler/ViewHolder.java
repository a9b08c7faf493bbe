/*
 * Wraps one RecyclerView item view and offers setters that find a child by id and set its text,
 * colour, visibility, background or image, each returning this so calls can be chained. Child
 * lookups go through findView, which caches each view by id in a SparseArray so repeated binds
 * skip findViewById. The avatar setters show a per-language leave_job_head drawable for users or
 * messages meeting the listed conditions. Otherwise they pass the remark or summary string to
 * ImageUtils.loadAvatar with a default drawable.
 */
package com.raltarel.civetphone.app.adapter.recycler;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.view.widget.EmojiTextView;
import com.raltarel.view.widget.RoundRectImageView;

import app.model2.MessageInfo;
import app.util.SelranoUtil;
import app.util.ImageUtils;

public class ViewHolder extends RecyclerView.ViewHolder {
    /**
     * Cache of child views keyed by view id, filled lazily by findView.
     */
    public SparseArray<View> views;
    public Context context;
    /**
     * Holds the same view that is passed to the superclass; getItemView and getConvertView return
     * it.
     */
    public View itemView;

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        this.views = new SparseArray();
    }

    public static ViewHolder fromView(Context context, View view) {
        return new ViewHolder(context, view);
    }

    /**
     * Inflates with attachToRoot false because the RecyclerView attaches item views itself. The
     * parent is passed only so the layout's root params are resolved against it.
     */
    public static ViewHolder fromLayout(Context context, ViewGroup parent, int layoutId) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, view);
    }

    public ViewHolder bindEmojiText(int id, boolean isChat) {
        EmojiTextView tv = (EmojiTextView) this.findView(id);
        return this;
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * The cast to T is unchecked, so asking for the wrong view type fails with ClassCastException
     * where the result is assigned. A null from findViewById is stored too, but get returns null
     * either way, so a missing id is searched again on each call.
     */
    public <T extends View> T findView(int id) {
        View v = this.views.get(id);
        if (v == null) {
            v = this.itemView.findViewById(id);
            this.views.put(id, v);
        }

        return (T) v;
    }

    public ViewHolder setBackgroundColor2(int id, int color) {
        this.findView(id).setBackgroundColor(color);
        return this;
    }

    public ViewHolder setBackgroundResource2(int id, int resId) {
        this.findView(id).setBackgroundResource(resId);
        return this;
    }

    public ViewHolder setShowType2(int id, int value) {
        EmojiTextView v = (EmojiTextView) this.findView(id);
        v.setShowType(value);
        return this;
    }

    public ViewHolder setTextString2(int id, String value) {
        EmojiTextView v = (EmojiTextView) this.findView(id);
        v.setTextString(value);
        return this;
    }

    public ViewHolder setUserAvatar(int id, User user) {
        ImageView v = (ImageView) this.findView(id);
        // Either of the two job-status strings selects the leave_job_head drawable for the current
        // language: 'cn', 'tw', 'en' or 'ja', with any other language falling back to the cn
        // drawable. That drawable is loaded with an empty source string. Any other status,
        // including null, loads the user's remark with the no-photo drawable.
        if(user.getJobStatus() != null && (user.getJobStatus().equals("离职") || user.getJobStatus().equals("離職"))) {
            if(SelranoUtil.getLanguageType().equals("cn")) {
                ImageUtils.loadAvatar(this.context, "", v, R.drawable.leave_job_head_cn);
            } else if(SelranoUtil.getLanguageType().equals("tw")) {
                ImageUtils.loadAvatar(this.context, "", v, R.drawable.leave_job_head_tw);
            } else if(SelranoUtil.getLanguageType().equals("en")) {
                ImageUtils.loadAvatar(this.context, "", v, R.drawable.leave_job_head_en);
            } else if(SelranoUtil.getLanguageType().equals("ja")) {
                ImageUtils.loadAvatar(this.context, "", v, R.drawable.leave_job_head_ja);
            } else {
                ImageUtils.loadAvatar(this.context, "", v, R.drawable.leave_job_head_cn);
            }
        } else {
            ImageUtils.loadAvatar(this.context, user.getRemark(), v, R.drawable.pin_person_nophoto_74);
        }
        return this;
    }

    public ViewHolder setImageResource2(int id, int resId) {
        ImageView v = (ImageView) this.findView(id);
        v.setImageResource(resId);
        return this;
    }

    public ViewHolder setChatAvatar(int id, MessageInfo messageInfo, int defaultAvatar) {
       ImageView v = (ImageView) this.findView(id);
       if(messageInfo != null) {
           // A message with level 0 and priority -5 gets the same per-language drawable as
           // setUserAvatar. Other messages load their summary with the caller's defaultAvatar, and
           // a null message loads an empty source with defaultAvatar.
           if(messageInfo.getLevel() == 0 && messageInfo.getPriority() == -5) {
               if(SelranoUtil.getLanguageType().equals("cn")) {
                   ImageUtils.loadAvatar(this.context, "", v, R.drawable.leave_job_head_cn);
               } else if(SelranoUtil.getLanguageType().equals("tw")) {
                   ImageUtils.loadAvatar(this.context, "", v, R.drawable.leave_job_head_tw);
               } else if(SelranoUtil.getLanguageType().equals("en")) {
                   ImageUtils.loadAvatar(this.context, "", v, R.drawable.leave_job_head_en);
               } else if(SelranoUtil.getLanguageType().equals("ja")) {
                   ImageUtils.loadAvatar(this.context, "", v, R.drawable.leave_job_head_ja);
               } else {
                   ImageUtils.loadAvatar(this.context, "", v, R.drawable.leave_job_head_cn);
               }
           } else {
               ImageUtils.loadAvatar(this.context, messageInfo.getSummary(), v, defaultAvatar);
           }
        } else {
           ImageUtils.loadAvatar(this.context, "", v, defaultAvatar);
       }

        return this;
    }

    public ViewHolder setRoundAvatar(int id, String group_avatar, int avatarResource) {
        RoundRectImageView imageView = (RoundRectImageView) this.findView(id);
        imageView.setType(1);
        imageView.setBorderRadius(15);
        ImageUtils.loadAvatar(this.context, group_avatar, imageView, avatarResource);
        return this;
    }

    public ViewHolder setText2(int id, String value) {
        TextView v = (TextView) this.findView(id);
        v.setText(value);
        return this;
    }

    /**
     * Same effect as setText2 and setText; all three set the text directly.
     */
    public ViewHolder setTextValue(int id, String text) {
        TextView v = (TextView) this.findView(id);
        v.setText(text);
        return this;
    }

    public ViewHolder setTextColor2(int id, int color) {
        TextView v = (TextView) this.findView(id);
        v.setTextColor(color);
        return this;
    }

    public ViewHolder setTextColorRes(int id, int colorResId) {
        TextView v = (TextView) this.findView(id);
        // Resolves the colour resource id to a colour value first, unlike setTextColor2, which
        // takes the value itself.
        v.setTextColor(this.context.getResources().getColor(colorResId));
        return this;
    }

    public ViewHolder setVisible(int resId, boolean isVisibility) {
        View v = this.findView(resId);
        // False hides the view with GONE, so it also gives up its space in the layout rather than
        // leaving a gap as INVISIBLE would.
        v.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Alias of getItemView.
     */
    public View getConvertView() {
        return getItemView();
    }

    public ViewHolder setText(int id, String value) {
        return setText2(id, value);
    }
}
