package com.raltarel.civetphone.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raltarel.civetphone.R;

import java.io.File;
import java.util.List;

import app.file.FileUtil;
import app.model2.DownloadTaskInfo;
import app.util.ToastUtil;

/**
 * The download manager's list (DownManagerActivity): one row per stored app/game download
 * (DownloadManager.getDownloads()): its name, a progress bar and the state. A finished .apk shows
 * an install button that hands the file to the package installer.
 *
 * DownloadInfoDao stores the sizes in the info's reused fields: id = file size, level = completed size,
 * title = apk name, path = local folder (see DownloadTask2, which writes path/title).
 */
public class DownloadListAdapter extends BaseAdapter {

    private final Context context;
    private final List downloads;

    public DownloadListAdapter(Context context, List downloads) {
        this.context = context;
        this.downloads = downloads;
    }

    @Override
    public int getCount() {
        return downloads == null ? 0 : downloads.size();
    }

    @Override
    public Object getItem(int position) {
        return downloads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Percent done: completed size of the file size (0 while the size is unknown). */
    public static int getProgress(DownloadTaskInfo info) {
        if (info.getId() <= 0) {
            return 0;
        }
        return (int) Math.min(100, info.getLevel() * 100L / info.getId());
    }

    /** The downloaded file: the local folder + the apk name (the .tmp part is renamed when done). */
    public static File getFile(DownloadTaskInfo info) {
        return new File(info.getPath() + File.separator + info.getTitle());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            holder = new RowHolder(context);
            convertView = holder.row;
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        DownloadTaskInfo info = (DownloadTaskInfo) downloads.get(position);
        int progress = getProgress(info);
        holder.name.setText(info.getTitle());
        holder.progressBar.setProgress(progress);
        boolean done = progress >= 100 && getFile(info).exists();
        if (done) {
            holder.state.setText(context.getString(R.string.install));
            holder.installButton.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            holder.state.setText(progress + "%");
            holder.installButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        }
        holder.installButton.setTag(info);
        holder.installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                install((DownloadTaskInfo) v.getTag());
            }
        });
        return convertView;
    }

    /** Opens the downloaded apk with the package installer. */
    public void install(DownloadTaskInfo info) {
        File file = getFile(info);
        if (!file.exists()) {
            ToastUtil.showText(context, context.getString(R.string.file_not_exist), Toast.LENGTH_SHORT);
            return;
        }
        Uri uri = FileUtil.getUriForFile(context, file.getAbsolutePath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showText(context, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT);
        }
    }

    /** The row: name and state on top, the progress bar or install button below. */
    static class RowHolder {
        final LinearLayout row;
        final TextView name;
        final TextView state;
        final ProgressBar progressBar;
        final Button installButton;

        RowHolder(Context context) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(30, 20, 30, 20);
            LinearLayout top = new LinearLayout(context);
            top.setGravity(Gravity.CENTER_VERTICAL);
            name = new TextView(context);
            name.setTextColor(Color.BLACK);
            name.setTextSize(16);
            top.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            state = new TextView(context);
            state.setTextColor(Color.GRAY);
            top.addView(state);
            row.addView(top);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            row.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            installButton = new Button(context);
            installButton.setText(R.string.install);
            row.addView(installButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
