package com.raltarel.civetphone.app.adapter.list;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.model.bean.mood.MoodBean;

import java.util.ArrayList;
import java.util.List;

import com.raltarel.civetphone.config.AppConstants;
import util.DateUtil;

/**
 * The mood wall: one card per mood (its face picture, the writer's name, the text, the time and
 * the number of comments). The card at setPosition floats in from (offsetX, offsetY) over the
 * set duration; with a delete listener each card has a delete button that carries its mood as tag,
 * as the card itself does.
 */
public class MoodListAdapter extends BaseAdapter {

    private final Context context;
    private final List<MoodBean> moods;
    private int floatingPosition = -1;
    private int offsetX;
    private int offsetY;
    private long duration = 4000;
    private View.OnClickListener deleteClickListener;
    private final List<View> animated = new ArrayList<View>();

    public MoodListAdapter(Context context, List<MoodBean> moods) {
        this.context = context;
        this.moods = moods != null ? moods : new ArrayList<MoodBean>();
    }

    public void setPosition(int position) {
        this.floatingPosition = position;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** Shows these moods instead. */
    public void setData(List<? extends MoodBean> moods) {
        this.moods.clear();
        this.moods.addAll(moods);
        notifyDataSetChanged();
    }

    public void setOnDeleteClickListener(View.OnClickListener listener) {
        deleteClickListener = listener;
    }

    /** Stops the floating cards (the screen is going away). */
    public void release() {
        for (View view : animated) view.clearAnimation();
        animated.clear();
        floatingPosition = -1;
    }

    @Override
    public int getCount() {
        return moods.size();
    }

    @Override
    public Object getItem(int position) {
        return moods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout card = (LinearLayout) convertView;
        if (card == null) {
            card = new LinearLayout(context);
            card.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (10 * density);
            card.setPadding(pad, pad, pad, pad);
            card.addView(new ImageView(context), new LinearLayout.LayoutParams((int) (48 * density), (int) (48 * density)));
            LinearLayout text = new LinearLayout(context);
            text.setOrientation(LinearLayout.VERTICAL);
            text.setPadding(pad, 0, pad, 0);
            for (int i = 0; i < 3; i++) {
                TextView line = new TextView(context);
                line.setTextColor(i == 1 ? Color.BLACK : Color.GRAY);
                text.addView(line);
            }
            card.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            ImageButton delete = new ImageButton(context);
            delete.setImageResource(android.R.drawable.ic_menu_delete);
            card.addView(delete);
        }
        MoodBean mood = moods.get(position);
        int[] faces = AppConstants.DEFAULT_MOOD_IMAGES;
        ((ImageView) card.getChildAt(0)).setImageResource(faces[Math.abs(mood.getFace()) % faces.length]);
        LinearLayout text = (LinearLayout) card.getChildAt(1);
        ((TextView) text.getChildAt(0)).setText(mood.getUserName());
        ((TextView) text.getChildAt(1)).setText(mood.getContent());
        String time = mood.getTime();
        ((TextView) text.getChildAt(2)).setText((time == null ? "" : DateUtil.formatChatTime(time))
            + "  " + mood.getCommentCount());
        View delete = card.getChildAt(2);
        delete.setVisibility(deleteClickListener != null ? View.VISIBLE : View.GONE);
        delete.setTag(mood);
        delete.setOnClickListener(deleteClickListener);
        card.setTag(mood); // the mood pages open the clicked card's mood
        card.clearAnimation();
        if (position == floatingPosition) {
            TranslateAnimation fly = new TranslateAnimation(offsetX, 0, offsetY, 0);
            fly.setDuration(duration);
            card.startAnimation(fly);
            animated.add(card);
        }
        return card;
    }
}
