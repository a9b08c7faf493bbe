package com.raltarel.civetphone.data;

import android.content.Context;

import app.database.DatabaseManager;

/** The chat database of the signed-in account (see DatabaseManager), as the game screens hold it. */
public class ChatDatabase extends DatabaseManager {

    public ChatDatabase(Context context) {
        super(context);
        dbName = DatabaseManager.instance != null ? DatabaseManager.instance.dbName : null;
    }
}
