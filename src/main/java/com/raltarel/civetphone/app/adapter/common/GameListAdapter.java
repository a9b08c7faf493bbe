package com.raltarel.civetphone.app.adapter.common;

import android.content.Context;

import com.raltarel.civetphone.app.adapter.GameAdapter;

import java.util.List;

/** The app manager's list of the apps not installed yet: rows as the game zone's (GameAdapter). */
public class GameListAdapter extends GameAdapter {

    public GameListAdapter(Context context, List items) {
        super(context, items);
    }
}
