/*
 * Builds a screen listing the files of the .SELRANO folder, leaving out folders and any name
 * containing "journal", and opens AndroidDatabaseManager with the tapped name as the "dbname"
 * extra. A separate button opens the same activity with the database name from the current login
 * config. When StubUtil.defaultValue() is non-empty, two hidden text views are shown, one with
 * that value, and StubUtil.init runs. onCreateView inflates the layout and initView wires all of
 * this in one pass.
 */
package com.raltarel.civetphone.app.fragment.EnvironmentTest;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.db.AndroidDatabaseManager;

import app.ui.adapter.DbNameAdapter;

import selrano.config.AppConstant;

import app.util.SelranoUtil;
import app.util.StubUtil;

import trace.ClickTracer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the database files of the .SELRANO folder and opens the selected one, or the current login's
 * database, in AndroidDatabaseManager.
 */
public class DBFragment extends Fragment {
    public ListView dbListView;
    public DbNameAdapter dbAdapter;


    /**
     * Keeps plain files whose names lack "journal", so app.db stays while app.db-journal beside it
     * is dropped. Names come back without the folder path; a path listFiles cannot list gives an
     * empty list.
     */
    public static List<String> listDbFiles(String directoryPath) {
        List<String> dbFiles = new ArrayList<String>();
        File dir = new File(directoryPath);
        File[] files = dir.listFiles();
        if (files == null) {
            return dbFiles;
        }

        for (int i = 0; i < files.length; i++) {
            if (!files[i].isDirectory()) {
                String FileName = files[i].getName();
                if (!FileName.contains("journal")) {
                    dbFiles.add(files[i].getName());
                }
            }
        }
        return dbFiles;
    }


    public final void initView(View view) {
        // A null or empty value keeps the address views hidden and skips StubUtil.init.
        if (StubUtil.defaultValue() != null && !StubUtil.defaultValue().equals("")) {
            ((TextView) view.findViewById(R.id.db_address)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.debug_db_notice)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.db_address)).setText(StubUtil.defaultValue());
            StubUtil.init(getActivity());
        }

        view.findViewById(R.id.view_db_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracer.onClickStart(view);
                try {
                    Intent intent = new Intent(getActivity(), AndroidDatabaseManager.class);
                    // The login config is read at click time, not when the view is built.
                    intent.putExtra("dbname", SelranoUtil.getLoginConfig(getActivity()).getDbName());
                    startActivity(intent);
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        dbListView = view.findViewById(R.id.lv_db_name);
        String fileFolderPath = AppConstant.appFilesPath + File.separator + ".SELRANO";
        // The item click handler reads names by position from this same list that is given to the
        // adapter.
        List<String> dbFiles = listDbFiles(fileFolderPath);
        dbAdapter = new DbNameAdapter(dbFiles, getActivity());
        dbListView.setAdapter(dbAdapter);
        dbListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                ClickTracer.onItemClickStart(view, position);
                try {
                    String dbFileName = dbFiles.get(position);
                    Intent intent = new Intent(getActivity(), AndroidDatabaseManager.class);
                    // Only the file name is passed, not its full path.
                    intent.putExtra("dbname", dbFileName);
                    startActivity(intent);
                } finally {
                    ClickTracer.onItemClickEnd();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_db, null);
        initView(view);
        return view;
    }
}
