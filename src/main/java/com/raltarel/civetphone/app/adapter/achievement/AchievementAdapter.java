package com.raltarel.civetphone.app.adapter.achievement;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.raltarel.civetphone.model.bean.Achievement;
import com.raltarel.view.widget.AchevementItem;

import java.util.List;

/** The achievements page: one AchevementItem (title, rule, scores, stars, reward button) per achievement. */
public class AchievementAdapter extends BaseAdapter {

    private final Context context;
    private final List<Achievement> achievements;

    public AchievementAdapter(Context context, List<Achievement> achievements) {
        this.context = context;
        this.achievements = achievements;
    }

    @Override
    public int getCount() {
        return achievements == null ? 0 : achievements.size();
    }

    @Override
    public Object getItem(int position) {
        return achievements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Achievement achievement = achievements.get(position);
        AchevementItem item;
        if (convertView instanceof AchevementItem) {
            item = (AchevementItem) convertView;
        } else {
            item = new AchevementItem(context, achievement);
            item.inflateViews();
        }
        item.bindAchievement(achievement, position);
        return item;
    }
}
