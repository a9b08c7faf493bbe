package com.raltarel.civetphone.db;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;

import selrano.config.AppConstant;
import java.util.ArrayList;
import java.util.List;

/**
 * The environment test screen's database viewer: opens the database named by the "dbname" extra
 * (a file of the app's .SELRANO folder, else of its databases folder) read-only, lists its tables, and shows the rows of the
 * table picked (at most 200).
 */
public class AndroidDatabaseManager extends Activity {
    static final int MAX_ROWS = 200;

    private SQLiteDatabase database;
    private TextView rowsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        ListView tablesView = new ListView(this);
        rowsView = new TextView(this);
        ScrollView rowsScroll = new ScrollView(this);
        rowsScroll.addView(rowsView);
        root.addView(title);
        root.addView(tablesView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(rowsScroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2));
        setContentView(root);

        String name = getIntent().getStringExtra("dbname");
        File file = name == null ? null : new File(AppConstant.appFilesPath + File.separator + ".SELRANO", name);
        if (file != null && !file.exists()) {
            file = getDatabasePath(name);
        }
        if (file == null || !file.exists()) {
            title.setText("No database " + name);
            return;
        }
        title.setText(file.getName());
        database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        final List<String> tables = new ArrayList<String>();
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name", null);
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        tablesView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, tables));
        tablesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                rowsView.setText(rows(tables.get(position)));
            }
        });
    }

    /** The table's rows as text: the column names, then one line per row, values split by " | ". */
    String rows(String table) {
        StringBuilder text = new StringBuilder();
        Cursor cursor = database.query("\"" + table.replace("\"", "\"\"") + "\"", null, null, null, null, null, null,
                String.valueOf(MAX_ROWS));
        try {
            text.append(String.join(" | ", cursor.getColumnNames())).append('\n');
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    if (i > 0) {
                        text.append(" | ");
                    }
                    text.append(cursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? "<blob>" : cursor.getString(i));
                }
                text.append('\n');
            }
        } finally {
            cursor.close();
        }
        return text.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (database != null) {
            database.close();
        }
    }
}
