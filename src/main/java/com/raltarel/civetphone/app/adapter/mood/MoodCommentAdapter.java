package com.raltarel.civetphone.app.adapter.mood;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.service.openfire.ContactManager;
import com.raltarel.civetphone.model.bean.mood.MoodComment;

import java.util.List;

import app.util.ImageUtils;

/**
 * The comments under a mood: avatar, the commenter's name and the comment. On a friend's or the
 * user's own mood (fromType "friend" or "self") names come from the contacts, else the name the
 * comment carries.
 */
public class MoodCommentAdapter extends BaseAdapter {

    private final Context context;
    private final List<MoodComment> comments;
    private final String fromType;

    public MoodCommentAdapter(Context context, List<MoodComment> comments, String fromType) {
        this.context = context;
        this.comments = comments;
        this.fromType = fromType;
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(20, 10, 20, 10);
            int size = (int) (32 * context.getResources().getDisplayMetrics().density);
            row.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
            LinearLayout text = new LinearLayout(context);
            text.setOrientation(LinearLayout.VERTICAL);
            text.setPadding(16, 0, 0, 0);
            TextView name = new TextView(context);
            name.setTextColor(Color.rgb(0x56, 0x6b, 0x95));
            text.addView(name);
            TextView content = new TextView(context);
            content.setTextColor(Color.BLACK);
            text.addView(content);
            row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        MoodComment comment = comments.get(position);
        ImageUtils.loadAvatarOrDefault(context, comment.getUserId(), comment.getAvatarUrl(),
            (ImageView) row.getChildAt(0), R.drawable.pin_person_nophoto_74);
        LinearLayout text = (LinearLayout) row.getChildAt(1);
        String name = ("friend".equals(fromType) || "self".equals(fromType))
            ? ContactManager.getInstance(context).getDisplayName(comment.getUserId())
            : comment.getUserName();
        ((TextView) text.getChildAt(0)).setText(name);
        ((TextView) text.getChildAt(1)).setText(comment.getContent());
        return row;
    }
}
