/*
 * Shows a single download button for an emoji package that is not yet installed and drives the
 * download, unzip and retry cycle. downState tracks the cycle: 0 at start, 1 while downloading, -2
 * when the package zip is already on disk, and -1 after a failed download or unzip. The default
 * click listener either starts EmojiView.downloadPackage with the handler as callback or, when the
 * zip is present, posts message 0 at once. The handler unzips on message 0 and calls
 * onDownListener. On any other message, or on an unzip error, it sets -1 and rebinds the adapter,
 * whose getView deletes the stale zip and offers a re-download.
 */
package com.raltarel.view.widget.emoji;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.raltarel.civetphone.R;

import java.io.File;

import app.file.FileUtil;
import trace.ClickTracer;
import app.util.ImageUtils;
import selrano.config.AppConstant;
import selrano.emoji.EmojiPage;
import selrano.emoji.EmojiPkgBean;

public class DownEmojiGridview extends BaseEmojiGridview {
    public EmojiPkgBean pkgBean;
    public Context      context   = null;
    public int          downState = 0;
    public DownAdapter  adapter;
    /**
     * Stays null until setAddListener is called; until then the download button is bound with no
     * click listener.
     */
    public OnClickListener addListener; 
 // 默认的点击监听
    public OnClickListener defaultClickListener = new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        ClickTracer.enter(v);
                                                        // In state 1 a click does nothing, so tapping while
                                                        // a download runs starts no second one. In states 0
                                                        // and -1 the remote path is the package URL, a
                                                        // separator, the package name and another separator,
                                                        // and the file name passed is the package name plus
                                                        // .zip under ImageUtils.emojiDir. State -2 skips the
                                                        // download and goes straight to unzipping through
                                                        // message 0.
                                                        try {
                                                            // 下载
                                                            if (downState == 0 || downState == -1) {
                                                                // 下载
                                                                EmojiView
                                                                        .downloadPackage(
                                                                                pkgBean.getEmojiUrl()
                                                                                        + File.separator
                                                                                        + pkgBean
                                                                                                .getEmojiPkgName()
                                                                                        + File.separator,
                                                                                ImageUtils.emojiDir,
                                                                                pkgBean.getEmojiPkgName()
                                                                                        + ".zip",
                                                                                handler);
                                                                // 更改button
                                                                ((Button) v)
                                                                        .setText(context
                                                                                .getResources()
                                                                                .getString(
                                                                                        R.string.down_loading));
                                                                // 设置正在下载状态
                                                                downState = 1;
                                                            } else if (downState == -2) {
                                                                handler.sendEmptyMessage(0);
                                                            }
                                                        } finally {
                                                            ClickTracer.exit();
                                                        }
                                                    }

                                                };

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view, so
     * download results are handled on that thread.
     */
    public Handler      handler   = new Handler() {
                                       @Override
                                       public void handleMessage(Message msg) {
                                           // Message 0 triggers the unzip; any other what value is
                                           // handled as a failed download.
                                           if (msg.what == 0) {
                                               try {
                                                   // 解压安装包
                                                   FileUtil.unzipEmojiPackage(context,
                                                           pkgBean.getEmojiPkgName());
                                                   if (onDownListener != null) {
                                                       onDownListener.onFinish();
                                                   }
                                                   // Success returns before the refresh, so downState
                                                   // keeps its value and this handler does not rebind
                                                   // the button.
                                                   return;
                                               } catch (Exception e) {
                                                   // After an unzip failure the state becomes -1, so the
                                                   // zip is deleted and the button offers a re-download.
                                                   downState = -1;
                                               }
                                           } else {
                                               // 下载失败
                                                   downState = -1;
                                           }
                                           // 刷新界面
                                           adapter.notifyDataSetChanged();
                                       };
                                   };
                                   
 // 下载监听器
    public OnDownloadListener onDownListener;

    public DownEmojiGridview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView(context);
    }

    public DownEmojiGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    /**
     * Builds the page from a package bean and a fresh EmojiPage sized by pagesize. pkgBean must be
     * set before the first bind because getView reads its package name, and the XML constructors
     * do not set it.
     */
    public DownEmojiGridview(Context context, EmojiPkgBean pkgBean, int pagesize) {
        super(context);
        this.pkgBean = pkgBean;
        this.pageBean = new EmojiPage();
        this.pageBean.setPageSize(pagesize);
        this.initView(context);
    }

    public final void initView(Context context) {
        // One column and one row, replacing the base defaults of 7 and 3, since the page holds
        // only the download cell.
        colNum = 1;
        rowNum = 1;
        // context must be set before DownAdapter is created, because the adapter's inflater field
        // is initialised from it.
        this.context = context;
        adapter = new DownAdapter();
        setAdapter(adapter);
        setColumnWidth(90);
        setBackgroundColor(0);
        // The 90 px column is stretched to fill the width, so the single cell spans the grid.
        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        setCacheColorHint(0);
        setSelector(new ColorDrawable(0));
        setNumColumns(this.getCol_num());
        setLayoutParams(new android.widget.AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
    }

    public OnClickListener getAddListener() {
        return addListener;
    }

    @Override
    public EmojiPage getEmojiPageBean() {
        return pageBean;
    }

    public void setAddListener(OnClickListener addListener) {
        // Passing null installs defaultClickListener, the built-in download-and-unzip flow.
        if (addListener == null) {
            this.addListener = defaultClickListener;
        } else {
            this.addListener = addListener;
        }
    }

    public void setOnDownListener(OnDownloadListener onDownListener) {
        this.onDownListener = onDownListener;
    }

    public class DownAdapter extends BaseAdapter {
        // adapter的inflater对象
        public LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            // Always exactly one cell, the download button.
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a new view gets the emoji_down layout and its layout params; a recycled view is
            // reused as is, and the button is looked up again on every bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.emoji_down, null);
                // 设置layoutParams
                convertView.setLayoutParams(new android.widget.AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
            }
            // 下载按钮
            Button downBtn = (Button) convertView.findViewById(R.id.emoji_down_btn);
            // 检测文件是否存在若存在更改button状态
            File downFile = new File(AppConstant.appFilesPath + File.separator + ImageUtils.emojiDir
                    + File.separator + pkgBean.getEmojiPkgName() + ".zip");
            // Checked on every bind, so an existing zip forces state -2 and the "use it" label,
            // unless the failure state is set.
            if (downState != -1 && downFile.exists()) {
                // With the state at -2, a tap on the button posts message 0 and unzips the
                // existing file without downloading it again.
                downState = -2;
                downBtn.setText(context.getResources().getString(R.string.use_it));
            } else {
                downBtn.setText(context.getResources().getString(R.string.down_load));
            }
            if (downState == -1) {
                // 下载失败前边删除文件
                if (downFile.exists()) {
                    // Deleting the unusable zip keeps the next bind from finding it and moving the
                    // state to -2; the state stays -1 until the next click starts a new download.
                    downFile.delete();
                }
                downBtn.setText(context.getResources().getString(R.string.re_down_load));
            }
            // 设置监听
            downBtn.setOnClickListener(addListener);
            return convertView;
        }
    }

    /**
     * 下载监听内部类
     * 
     */
    public interface OnDownloadListener {
        // 下载成功
        public void onFinish();
    }
}
