/*
 * Shows each subfolder of the .SELRANO folder under the app files path as a list row whose button
 * deletes the files in that subfolder and in every folder below it, keeping the folders
 * themselves. onCreateView inflates the layout and calls initView, which scans the folder once
 * with listDirectories and gives the names to FolderAdapter. A row click joins the fragment's
 * folderPath field with that row's name and passes the path to deleteRecursively. The list is not
 * rescanned after a clear, and since folders are kept the rows stay valid.
 */
package com.raltarel.civetphone.app.fragment.EnvironmentTest;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.raltarel.civetphone.R;

import selrano.config.AppConstant;

import trace.ClickTracer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the subfolders of the .SELRANO folder and lets each one's files be emptied while its folder
 * tree stays in place.
 */
public class ClearFragment extends Fragment {
    public ListView listView;
    public FolderAdapter adapter;
    /**
     * initView replaces this with the scan result, and the adapter is handed this same list
     * object.
     */
    public List<String> folders = new ArrayList<>();
    /**
     * Set in initView before the adapter exists, so every row click handler reads an already built
     * path.
     */
    public String folderPath;

    /**
     * Returns bare names of direct subfolders only: plain files are skipped and nothing below the
     * first level is visited. listFiles gives null for a missing path or a plain file, which ends
     * in an empty list instead of an exception.
     */
    public static List<String> listDirectories(String directoryPath) {
        List<String> directories = new ArrayList<String>();
        File dir = new File(directoryPath);
        File[] files = dir.listFiles();
        if (files == null) {
            return directories;
        }

        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                directories.add(files[i].getName());
            }
        }
        return directories;
    }

    public final void initView(View view) {
        listView = view.findViewById(R.id.clear_lv);
        folderPath = AppConstant.appFilesPath + File.separator + ".SELRANO";
        folders = listDirectories(folderPath);
        // The activity is the context used to inflate each row.
        adapter = new FolderAdapter(folders, getActivity());
        listView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clear, null);
        initView(view);
        return view;
    }

    public class FolderAdapter extends BaseAdapter {
        public List<String> folders = new ArrayList<>();
        public Context context;

        public FolderAdapter(List<String> folders, Context context) {
            this.folders = folders;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list and an empty list both give zero rows, so getView is never reached for
            // them.
            if (folders != null && folders.size() > 0) {
                return folders.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (folders != null && folders.size() > 0) {
                return folders.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are told apart by position only.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder2 viewHolder;
            // Recycled row views keep their holder in the tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.clear_list_item, null);
                viewHolder = new ViewHolder2();
                viewHolder.folderName = convertView.findViewById(R.id.folder);
                viewHolder.deleteButton = convertView.findViewById(R.id.clear_bt);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder2) convertView.getTag();
            }
            if (folders != null) {
                viewHolder.folderName.setText(folders.get(position));
                // The listener is set again on every bind so a recycled row's button acts on the
                // position it now shows.
                viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClickTracer.onClickStart(view);
                        try {
                            // folderPath here is the fragment's field, the .SELRANO path, not the
                            // parameter of deleteRecursively.
                            String folder = folderPath + File.separator + folders.get(position);
                            // Failures are printed and swallowed, so a failed clear leaves the
                            // list and the click tracing unaffected.
                            try {
                                deleteRecursively(folder);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } finally {
                            ClickTracer.onClickEnd();
                        }
                    }
                });
            }
            return convertView;
        }

        public class ViewHolder2 {
            public TextView folderName;
            public Button deleteButton;
        }

        // Deletes the files inside the folder and its subfolders; the folders themselves are kept
        public boolean deleteRecursively(String folderPath) throws Exception {
            // Works depth first: for a/f1 and a/b/f2, the call on a deletes f1, then calls itself
            // on a/b, which deletes f2, leaving a and a/b empty. A plain file or a missing path
            // falls through and still returns true, and no delete result is checked, so true says
            // nothing about what was removed.
            try {
                File file = new File(folderPath);
                if (file.isDirectory()) {
                    String[] children = file.list();
                    for (int i = 0; i < children.length; i++) {
                        File delFile = new File(folderPath + File.separator + children[i]);
                        if (!delFile.isDirectory()) {
                            delFile.delete();
                        } else if (delFile.isDirectory()) {
                            deleteRecursively(folderPath + File.separator + children[i]);
                        }
                    }
                }
            } catch (FileNotFoundException e) {
            }
            return true;
        }
    }
}
