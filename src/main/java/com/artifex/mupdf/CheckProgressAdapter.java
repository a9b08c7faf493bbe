/*
 * Lists checklist entries, each a list of strings whose first element is a label and second a
 * directory path, and lays each path's files out as a grid of voice cells, five per row. Tapping a
 * cell plays that file through the MediaPlayer passed in, while a Runnable polls playback every
 * 200 ms to fill the tapped cell's progress bar; tapping the same file again stops it. While
 * editing is on, cells in the row whose label matches the local-recording string ask for
 * confirmation, delete the file and rebuild the list instead. The viewHolder field tracks the one
 * cell bound to playback, so only one cell shows progress at a time.
 */
package com.artifex.mupdf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.artifex.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import trace.ClickTracer;

public class CheckProgressAdapter extends BaseAdapter {
    /**
     * Each inner list holds the row label at index 0 and the voice directory path at index 1; when
     * this is null, getCount reports no rows.
     */
    private ArrayList<ArrayList<String>> check_lists;
    private Context context;
    private AlertDialog.Builder alertDialog;
    /**
     * Set through setEditting; it is read only in getView, and only rows whose label equals
     * localVoiceLable react to it.
     */
    private boolean isEditting;
    /**
     * Localized label of the one row whose voices can be deleted in edit mode.
     */
    private String localVoiceLable;
    /**
     * Player supplied by the caller; startPlay resets and reloads it for each new file.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Full "path/fileName" of the file being played, compared in startPlay to spot a second tap on
     * the same file; cleared when playback completes.
     */
    private String currentFileName;
    /**
     * True from the start of startPlay until stopPlay runs or playback completes.
     */
    private boolean isPlaying;
    /**
     * Handler bound to the constructing thread, used both to repeat run and to cancel it.
     */
    private Handler handler = new Handler();
    /**
     * The cell last tapped for playback; run, stopPlay and the completion listener update only
     * this cell.
     */
    public ViewHolderVoices viewHolder = null;
    /**
     * Reads playback position and writes a percentage into the current cell's progress bar, then
     * reposts itself every 200 ms while viewHolder is set; the loop ends only through
     * removeCallbacks.
     */
    private Runnable run = new Runnable() {
        public int duration;
        public int currentPosition;

        @Override
        public void run() {
            if (mediaPlayer != null){
                this.currentPosition = mediaPlayer.getCurrentPosition();
                this.duration = mediaPlayer.getDuration();
                // Integer percent: position 3000 ms of a 12000 ms clip gives 300000 / 12000 = 25.
                int progress = (this.currentPosition * 100) / duration;

                if (viewHolder != null){
                    viewHolder.progressBar.setProgress(progress);
                    handler.postDelayed(run, 200);
                }
            }else {
                if (viewHolder != null){
                    viewHolder.progressBar.setProgress(0);
                    handler.postDelayed(run, 200);
                }
            }
        }
    };

    /**
     * Number of voice cells in each grid row.
     */
    private final int VOICE_COLUMN_NUM = 5;

    public CheckProgressAdapter(Context context,ArrayList<ArrayList<String>> check_lists,MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        this.check_lists = check_lists;
        this.context = context;
        this.localVoiceLable = context.getResources().getString(R.string.local_record_voice);
        // One builder serves every delete confirmation; each tap sets its positive button and
        // message anew before showing it.
        alertDialog = new AlertDialog.Builder(context).setTitle(context.getString(R.string.tips)).setNegativeButton(context.getResources().getString(R.string.cancel), null);
    }

    @Override
    public int getCount() {
        return check_lists == null ? 0 : check_lists.size();
    }

    @Override
    public Object getItem(int i) {
        return check_lists.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder mViewHolder = null;
        ArrayList<String> dataItem = check_lists.get(position);
        final String label = dataItem.get(0);
        // A recycled row keeps its holder in the tag, so its views are not looked up again.
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.layout_check_progress_list, null);
            mViewHolder = new ViewHolder();
            mViewHolder.textView = convertView.findViewById(R.id.textview);
            mViewHolder.voices = convertView.findViewById(R.id.voices);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        mViewHolder.textView.setText(label);
        final String path = dataItem.get(1);

        // Rows without a path hide the voice grid entirely.
        if (path == null || path.equals("")){
            mViewHolder.voices.setVisibility(View.GONE);
        }else{
            mViewHolder.voices.setVisibility(View.VISIBLE);
            File externalStorageDir = new File(path);
            // Creates the directory when it is missing before its files are listed.
            if (!externalStorageDir.exists()){
                externalStorageDir.mkdir();
            }

            // Names keep listFiles order, and a cell's index into this list picks its file.
            final ArrayList<String> voiceNames = new ArrayList<>();
            File[] files = externalStorageDir.listFiles();
            if (files != null){
                for(File file : files){
                    String voiceName = file.getName();
                    voiceNames.add(voiceName);
                }
                // Clears grid rows left from an earlier bind of a recycled row before building new
                // ones.
                mViewHolder.voices.removeAllViews();
                //最终行数
                int listNum = files.length % VOICE_COLUMN_NUM == 0 ? files.length / VOICE_COLUMN_NUM : files.length / VOICE_COLUMN_NUM + 1;
                //单个元素默认布局
                LinearLayout.LayoutParams paras_item = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Equal weight makes the five cells share the row width evenly.
                paras_item.weight = 1;
                // Builds ceil(files / 5) rows: 7 files give 7 / 5 + 1 = 2 rows, 10 files give
                // exactly 2.
                for (int i = 0; i < listNum; i++){

                    /**渲染一个形列的线性布局*/
                    LinearLayout normalListView = new LinearLayout(context);
                    normalListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));

                    /**遍历设置列表元素*/
                    for (int j = 0; j < VOICE_COLUMN_NUM; j++){
                        View gridView = LayoutInflater.from(context).inflate(R.layout.gird_item_view, null);
                        gridView.setLayoutParams(paras_item);

                        // Flat index into voiceNames: row 1, column 2 gives 1 * 5 + 2 = 7, the
                        // eighth file, labelled with number 8.
                        final int voicePosition = i * VOICE_COLUMN_NUM + j;

                        // Cells past the last file are still added but invisible, so the final
                        // row's cells keep the widths of a full row.
                        if (voicePosition < voiceNames.size()){
                            //遍历渲染语音
                            final String voiceLabel = context.getResources().getString(R.string.voice) + (voicePosition + 1);
                            TextView text = (TextView) gridView.findViewById(R.id.text);
                            text.setText(voiceLabel);

                            // Delete mode applies only to the local-recording row while editing is
                            // on.
                            if (label.equals(localVoiceLable) && isEditting == true){
                                //语音列表处于编辑状态
                                View deleteImage = gridView.findViewById(R.id.delete);
                                deleteImage.setVisibility(View.VISIBLE);
                                gridView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ClickTracer.onClickEnter(view);
                                        try {
                                            // The file is resolved again at tap time; if it is
                                            // already gone, no dialog appears.
                                            final File file1 = new File(path + File.separator + voiceNames.get(voicePosition));
                                            if (file1.exists()){
                                                alertDialog.setPositiveButton(context.getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        // After deletion the list is rebuilt, so the
                                                        // remaining voices are renumbered.
                                                        file1.delete();
                                                        notifyDataSetChanged();
                                                    }
                                                }).setMessage(String.format(context.getString(R.string.delete_voice_comfirm),
                                                        context.getResources().getString(R.string.record_voice) + voiceLabel)).show();
                                            }
                                        } finally {
                                            ClickTracer.onClickExit();
                                        }
                                    }
                                });
                            }else {
                                //普通状态语音
                                gridView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ClickTracer.onClickEnter(v);
                                        try {

                                            // Restores the previously bound cell's bar and icon
                                            // and stops polling before binding to the tapped cell.
                                            if (viewHolder != null){
                                                viewHolder.progressBar.setProgress(0);
                                                handler.removeCallbacks(run);
                                                viewHolder.imageView.setImageResource(R.drawable.icon_videoplay_start);
                                            }
                                            // The new holder points at views inside the tapped
                                            // cell v, so progress and icon updates go to that
                                            // cell.
                                            viewHolder = new ViewHolderVoices();
                                            viewHolder.progressBar = v.findViewById(R.id.progress_bar);
                                            viewHolder.imageView = (ImageView) v.findViewById(R.id.icon);
                                            startPlay(voiceNames.get(voicePosition), path);
                                        } finally {
                                            ClickTracer.onClickExit();
                                        }
                                    }
                                });
                            }
                            normalListView.addView(gridView);
                        }else {
                            //遍历所有元素后,最后一行空白填充
                            gridView.setVisibility(View.INVISIBLE);
                            normalListView.addView(gridView);
                        }
                    }
                    //最后添加到父type的线性布局中
                    mViewHolder.voices.addView(normalListView);
                }
            }
        }
        return convertView;
    }

    private void startPlay(String fileName, String path){
        // A second tap on the file already playing stops it instead of restarting it.
        if (isPlaying == true && (path + "/" + fileName).equals(currentFileName)){
            stopPlay();
        }else {
            // Resetting the player first lets setDataSource be called on it again.
            stopPlay();

            // Set before loading so that the failure paths clear it again through stopPlay.
            isPlaying = true;
            // On natural end, clears the playing state and returns the bound cell to its idle icon
            // and empty bar.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    isPlaying = false;
                    currentFileName = null;
                    if (viewHolder != null){
                        viewHolder.progressBar.setProgress(0);
                        handler.removeCallbacks(run);
                        viewHolder.imageView.setImageResource(R.drawable.icon_videoplay_start);
                    }
                }
            });

            File mFile = new File(path + "/" + fileName);
            try {
                FileInputStream fileInputStream = new FileInputStream(mFile);
                try {
                    // The stream is closed once setDataSource has taken its descriptor, before
                    // prepare runs.
                    mediaPlayer.setDataSource(fileInputStream.getFD());
                } finally {
                    fileInputStream.close();
                }
                // prepare is synchronous, so loading happens on the calling thread before start.
                mediaPlayer.prepare();
                mediaPlayer.start();
                // Starts the progress polling loop for the bound cell.
                handler.post(run);
                // Recorded only after a successful start; a failed load leaves the previous value
                // in place.
                currentFileName = path + "/" + fileName;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A failed load resets the player and the bound cell, leaving isPlaying false.
                stopPlay();
            } catch (IOException e) {
                e.printStackTrace();
                stopPlay();
            }

            // The pending icon appears only when loading succeeded.
            if (viewHolder != null && isPlaying){
                viewHolder.imageView.setImageResource(R.drawable.icon_videoplay_pending);
            }

        }
    }
    /**
     * Takes effect on the next getView, so the list must be refreshed to show or hide delete
     * marks.
     */
    public void setEditting(boolean isEditting){
        this.isEditting = isEditting;
    }

    /**
     * Resets the player to idle and clears the bound cell, but keeps viewHolder so a later tap
     * restores it again.
     */
    public void stopPlay() {
        if (mediaPlayer != null){
            mediaPlayer.reset();
            isPlaying = false;
        }
        if (viewHolder != null){
            viewHolder.imageView.setImageResource(R.drawable.icon_videoplay_start);
            viewHolder.progressBar.setProgress(0);
            handler.removeCallbacks(run);
        }
    }

    /**
     * Per-row views: the label and the container holding that row's voice grid.
     */
    public class ViewHolder {
        public TextView textView;
        public LinearLayout voices;
    }

    /**
     * Views of the cell bound to playback; the tap handler fills only progressBar and imageView.
     */
    public class ViewHolderVoices {
        public Context context;
        public TextView textView;
        public ImageView imageView;
        public ImageView deleteImage;
        public ProgressBar progressBar;
    }
}
