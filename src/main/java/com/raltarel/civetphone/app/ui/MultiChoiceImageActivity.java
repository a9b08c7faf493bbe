/*
 * First level of the local image picker: groups every external image from MediaStore by the name
 * of its parent folder and lists one row per folder with its image count. Tapping a folder opens
 * MultiChoiceDetailImageActivity, passing on the folder name, the selection limit and the source.
 * Selected paths are shared through the static
 * MultiChoiceAllSdcardImageAndVideoActivity.selectCount map, and the confirm button turns them
 * into a result on the registered picker activities before finishing them and itself. The screen
 * registers itself as "multiChoiceImage" in activityMap, so the detail screen can set its result
 * and finish it.
 */
package com.raltarel.civetphone.app.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.raltarel.civetphone.R;

import selrano.config.AppConstant;

import app.adapter2.FolderListAdapter;

import app.model2.ImageConfig;

import logging.Logger;

import trace.ClickTracer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Description：本地图库图片选择器1层
 */
public class MultiChoiceImageActivity extends BaseActivity
{

    public ListView imageListView;
    public FolderListAdapter imageAdapter;

    public Button confirmButton;// 确定按钮

    public MultiChoiceImageActivity activityInstance;

    public List<ImageConfig> folderList;// 文件夹集合
    public String rootPath = AppConstant.externalStoragePath;
    /**
     * Filled by loadImages together with the folder list and passed to FolderListAdapter; keys are
     * folder names rather than paths, so folders with the same name share one count.
     */
    public HashMap<String, Integer> imageCounts = new HashMap<String, Integer>();// 每个文件夹的图片数


    public ImageButton titleBackButton;// 返回按钮
    public int limitSize; // 选择图片的限制张数
    public String fromSource;// 从哪进入的activity

    /**
     * 监听返回按钮
     */
    public View.OnClickListener backListenser = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ClickTracer.onClickStart(v);
            try
            {
                finish();
            }
            finally
            {
                ClickTracer.onClickEnd();
            }
        }
    };

    /**
     * 监听图片项
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            ClickTracer.onItemClickStart(view, position);
            try
            {
                // The row's item is read from the tag on its image view; only rows marked
                // "folder", which is every row loadImages builds, open the detail screen.
                ImageConfig info = (ImageConfig) view.findViewById(R.id.itemImgImageInfo).getTag();
                if ("folder".equals(info.getLogo()))
                {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(context, MultiChoiceDetailImageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The folder name goes both as "imagepath", which the detail screen matches
                    // against parent directory names, and as its title.
                    bundle.putString("imagepath", info.getIcon());
                    bundle.putString("title", info.getIcon());
                    bundle.putInt("limitsize", limitSize);
                    bundle.putString("from", fromSource);
                    intent.putExtras(bundle);
                    MultiChoiceImageActivity.this.context.startActivity(intent);
                }
            }
            finally
            {
                ClickTracer.onItemClickEnd();
            }
        }
    };

    /**
     * 确定监听
     */
    public View.OnClickListener confirmClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ClickTracer.onClickStart(v);
            try
            {
                // Flattens all lists in selectCount; with nothing selected, the click is ignored
                // and the screen stays open.
                ArrayList<String> listpath = new ArrayList<String>();
                Iterator<String> iterator = MultiChoiceAllSdcardImageAndVideoActivity.selectCount.keySet().iterator();
                while (iterator.hasNext())
                {
                    Object key = iterator.next();
                    listpath.addAll(MultiChoiceAllSdcardImageAndVideoActivity.selectCount.get(key));
                }
                if (listpath.size() > 0)
                {
                    Intent intent = new Intent();

                    intent.putStringArrayListExtra("image", listpath);

                    // Finishes a still-registered detail screen first, so it does not remain on
                    // top after the picker closes.
                    if (activityMap.get("multiChoiceDetailImage") != null)
                    {
                        activityMap.get("multiChoiceDetailImage").finish();
                        activityMap.remove("multiChoiceDetailImage");
                    }

                    // chat reports RESULT_CANCELED and favorite sets 300 on this screen. postword
                    // sets 500 when a PostWordPictureActivity instance exists, and otherwise 297
                    // with "activity" set to "all". Any other source sets 500, and each result
                    // carries the paths under "image". Unlike on the detail screen, head_image,
                    // webview and friendsCircle fall to the 500 branch here.
                    if (activityMap.get("multiChoiceAllSdcardImage") != null)
                    {
                        if ("chat".equals(fromSource))
                        {
                            activityMap.get("multiChoiceAllSdcardImage").setResult(Activity.RESULT_CANCELED, intent);
                        }
                        else if ("favorite".equals(fromSource))
                        {
                            activityMap.get("multiChoiceImage").setResult(300, intent);
                        }
                        else if ("postword".equals(fromSource))
                        {
                            if (PostWordPictureActivity.getInstance() != null)
                            {
                                activityMap.get("multiChoiceAllSdcardImage").setResult(500, intent);
                            }
                            else
                            {
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("activity", "all");
                                resultIntent.putStringArrayListExtra("image", listpath);
                                activityMap.get("multiChoiceAllSdcardImage").setResult(297, resultIntent);
                            }
                        }
                        else
                        {
                            activityMap.get("multiChoiceAllSdcardImage").setResult(500, intent);
                        }
                        // This screen is registered under "multiChoiceImage", so this finishes and
                        // unregisters it along with the all-images picker.
                        if (activityMap.get("multiChoiceImage") != null)
                        {
                            activityMap.get("multiChoiceImage").finish();
                            activityMap.remove("multiChoiceImage");
                        }
                        activityMap.get("multiChoiceAllSdcardImage").finish();
                        activityMap.remove("multiChoiceAllSdcardImage");
                    }
                    finish();
                }
            }
            finally
            {
                ClickTracer.onClickEnd();
            }
        }
    };

    /**
     * 读取文件夹集合
     */
    public final List<ImageConfig> loadImages()
    {
        // Rows arrive newest-first, so the first image seen for each folder becomes that folder's
        // entry, and later images only raise its count.
        List<ImageConfig> list = new ArrayList<ImageConfig>();
        List<String> folderName = new ArrayList<String>();
        Uri QUERY_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]
        {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.DATE_ADDED};

        ContentResolver cr = getContentResolver();
        String orderBy = "date_modified desc";

        Cursor c = cr.query(QUERY_URI, projection, null, null, orderBy);
        if (c != null)
        {
            while (c.moveToNext())
            {
                ImageConfig info = new ImageConfig();
                info.setBanner(c.getString(c.getColumnIndex(MediaStore.Images.ImageColumns._ID)));
                String fullPath = c.getString(c.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                // Replacing the storage root with the root_directory label puts files directly in
                // the root into a folder named by that label. Example: with root /sdcard,
                // /sdcard/DCIM/a.jpg becomes label/DCIM/a.jpg, giving folder DCIM and thumbnail
                // a.jpg, while /sdcard/b.jpg becomes label/b.jpg, giving the label as the folder.
                String sdPath = c.getString(2).replace(rootPath, context.getResources().getString(R.string.root_directory));
                String[] path_spit = sdPath.split("/");
                Logger.log(Log.DEBUG, "sdPath================setImageId=" + info.getBanner());
                Logger.log(Log.DEBUG, "sdPath=================" + rootPath);
                Logger.log(Log.DEBUG, "sdPath================path_spit=" + path_spit.length);
                // A path with fewer than two segments ends the whole loop, so every later row is
                // skipped as well, not just this one.
                int i = path_spit.length - 2;
                if (i < 0)
                {
                    break;
                }
                String fileName = path_spit[path_spit.length - 2];
                info.setThumbnail(path_spit[path_spit.length - 1]);
                Logger.log(Log.DEBUG, "sdPath================fileName=" + fileName);
                // Removing "/" plus the display name leaves the folder's directory path as cover;
                // for example, /sdcard/DCIM/a.jpg named a.jpg gives /sdcard/DCIM.
                info.setCover(c.getString(2).replace(File.separator + fullPath, ""));
                Logger.log(Log.DEBUG, "sdPath================setImagepath=" + info.getCover());
                info.setLogo("folder");
                info.setIcon(fileName);

                if (folderName.contains(fileName))
                {
                    // get cannot return null here, because a name enters folderName only together
                    // with a count of 1.
                    imageCounts.put(fileName, imageCounts.get(fileName) + 1);

                }
                else
                {
                    list.add(info);
                    imageCounts.put(fileName, 1);
                    folderName.add(fileName);
                }
            }
            c.close();
        }

        return list;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * 初始化参数
     */
    public final void init()
    {
        Intent intent = getIntent();
        // The limit defaults to 1 when the caller passes none; a missing "from" leaves fromSource
        // null, which matches no named source, so confirm takes its fallback branch.
        limitSize = intent.getIntExtra("limitsize", 1);
        fromSource = intent.getStringExtra("from");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.log(Log.DEBUG, "lij====================MultiChoiceImageActivity===========");
        setContentView(R.layout.multi_choice_image);
        initTopBar(context.getResources().getString(R.string.select_pic_prompt));
        activityInstance = this;
        activityMap.put("multiChoiceImage", this);
        init();
        titleBackButton = (ImageButton) findViewById(R.id.title_back);
        titleBackButton.setOnClickListener(backListenser);

        confirmButton = (Button) findViewById(R.id.confirmPicBtn);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(confirmClickListener);
        imageListView = (ListView) findViewById(R.id.lvImageList);
        // loadImages fills imageCounts as it runs, so it must come before the adapter is built
        // with that map.
        folderList = loadImages();
        imageListView.setOnItemClickListener(itemClickListener);
        imageAdapter = new FolderListAdapter(context, folderList, imageCounts);
        imageListView.setAdapter(imageAdapter);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Only redraws the existing rows; folders and counts are not reloaded here.
        imageAdapter.notifyDataSetChanged();
    }
}
