package com.raltarel.civetphone.app.adapter.content;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.MusicInfo;

import java.util.List;

import app.util.ImageUtils;

/**
 * The music ranking: rank, the sharer's head, the song title and whether the sharer is a friend.
 * cancelled is set when the screen goes, so rows stop loading heads.
 */
public class MusicCollectionAdapter extends BaseAdapter {

    public boolean cancelled;

    private final Context context;
    private final List<MusicInfo> songs;
    private final ListView listView;

    public MusicCollectionAdapter(Context context, List<MusicInfo> songs, ListView listView) {
        this.context = context;
        this.songs = songs;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return songs == null ? 0 : songs.size();
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (10 * density);
            row.setPadding(pad, pad, pad, pad);
            TextView rank = new TextView(context);
            rank.setTextColor(Color.GRAY);
            rank.setMinWidth((int) (28 * density));
            row.addView(rank);
            row.addView(new ImageView(context), new LinearLayout.LayoutParams((int) (36 * density), (int) (36 * density)));
            TextView title = new TextView(context);
            title.setTextColor(Color.BLACK);
            title.setPadding(pad, 0, pad, 0);
            row.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            TextView friend = new TextView(context);
            friend.setTextColor(Color.GRAY);
            row.addView(friend);
        }
        MusicInfo song = songs.get(position);
        ((TextView) row.getChildAt(0)).setText(String.valueOf(position + 1));
        if (!cancelled) {
            ImageUtils.loadAvatarOrDefault(context, song.getJid(), null, (ImageView) row.getChildAt(1),
                R.drawable.pin_person_nophoto_74);
        }
        ((TextView) row.getChildAt(2)).setText(song.getTitle());
        ((TextView) row.getChildAt(3)).setText(song.isFriend() ? context.getString(R.string.my_friend) : "");
        return row;
    }
}
