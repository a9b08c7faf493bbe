/*
 * Shows one image full-screen inside the image viewer and attaches a long-press action menu to it.
 * The integer type passed through the arguments decides where the picture is read from, where it
 * is cached and which actions are offered. The newInstance overloads pack the arguments, onCreate
 * copies them into public fields, and onCreateView wires tap handlers, works out cache paths and
 * either shows a file at once or starts a download that reports back through a Handler.
 * onLongClick builds the forward, save and collect items, and a background QR decode may add one
 * more item later. Much of the UI state lives on the instance returned by
 * ImageActivity.getInstance(), whose menu and background buttons stay disabled until a picture is
 * actually displayed.
 */
package com.raltarel.view.widget.FriendView;

import app.file.CryptoUtil;
import app.file.FileUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.fragment.BaseFragmentActivity;
import com.raltarel.civetphone.app.ui.ImageActivity;
import com.raltarel.civetphone.app.ui.PostWordPictureActivity;
import com.raltarel.civetphone.app.ui.RepeatMessageHasSearchActivity;
import com.raltarel.view.widget.ProgressView;
import app.util.ToastUtil;
import com.google.zxing.Result;
import com.tencent.mmkv.MMKV;

import app.store.CollectDao;
import app.store.ContacterManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

import app.model2.ClickableItem;
import app.model2.UserProfile;
import app.model2.ChatMessage;
import app.model2.ChatRecord;

import app.message.MediaMsg;
import app.message.BaseMsg;

import app.util.QRCodeTask;
import util.StringUtil;
import util.AccountManagerHolder;
import app.util.ImageLoader;
import app.util.ImageUtils;

import app.dialog.DialogHelper;
import app.ui.view.AlertDialogView;
import app.contact.ImageCache;
import selrano.config.AppConstant;
import logging.Logger;
import trace.ClickTracer;

/**
 * The fragment is its own long-click listener, but onCreateView registers it on the image view
 * only when type is not 8, so mail images never open the action menu.
 */
public class MainFragment extends Fragment implements
        View.OnLongClickListener {

    /**
     * Static accessors like this one let the anonymous listeners below read fragment fields
     * through MainFragment.this; num is used as an index into the item's readers list when a local
     * group image is forwarded or collected.
     */
    public static int getNum(MainFragment fragment) {
        return fragment.num;
    }

    /**
     * Read from the "isSecretPage" argument; when true, onLongClick builds no menu and
     * onCreateView hides the activity's menu button as its last step.
     */
    public boolean secretPage;
    public String path;
    /**
     * Selects the source folder and the behaviour. The code handles values 1 to 8, and onCreate
     * falls back to 1 when there are no arguments.
     */
    public int type;
    /**
     * Set to getActivity() in onCreateView. Later code casts it to Activity and
     * BaseFragmentActivity, so the host must be of that class.
     */
    public Context hostContext;
    /**
     * Full-size cache file computed in onCreateView; the download Handler reads it once the
     * download reports success.
     */
    public String localImagePath = null;
    /**
     * Created anew on each long press; the item listeners and the QR handler dismiss or re-show
     * this same dialog.
     */
    public DialogHelper menuDialog;
    /**
     * Filled by the background decode thread started in onLongClick; qrContent decides whether the
     * QR menu item is added.
     */
    public Result qrResult = null;
    public String qrContent = null;
    /**
     * Original full URL kept for types 4 and 8 before path is trimmed; the collect action uses it
     * as the remote path for type 4.
     */
    public String serverUrl = null;
    /**
     * Holds the last bitmap decoded by the save action, which writes it to shared storage.
     */
    public Bitmap bitmap;
    public int num;
    public String savePath;
    /**
     * Like counter taken from the default MMKV store when the type 6 overlay is shown.
     */
    public int zanCount = 0;
    /**
     * Number of users with userId 1 on the item, recomputed each time the type 6 overlay is shown.
     */
    public int commentCount = 0;
    /**
     * Chat item passed by the second newInstance overload; types 5 and 6 use its owner, readers,
     * level and send time.
     */
    public ChatMessage friendItemInfo;
    /**
     * Media message passed by the third newInstance overload; forwarding and collecting for types
     * 1 and 2 call toXml(), getSender() and getTime() on it.
     */
    public MediaMsg message;

    /**
     * The three overloads differ only in the extra serialized object. The keys written here must
     * match those read in onCreate, and each overload leaves the other object's key absent.
     */
    public static MainFragment newInstance(int type, boolean secretPage, int num, String path) {

        MainFragment fragment = new MainFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putBoolean("isSecretPage", secretPage);
        args.putInt("num", num);
        args.putString("path", path);
        fragment.setArguments(args);

        return fragment;
    }
    /**
     * Adds the chat item under "friendItemInfo", which the group types 5 and 6 need for the tap
     * overlay, forwarding and collecting.
     */
    public static MainFragment newInstance(int type, boolean secretPage, int num, String path, ChatMessage item) {

        MainFragment fragment = new MainFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putBoolean("isSecretPage", secretPage);
        args.putInt("num", num);
        args.putString("path", path);
        args.putSerializable("friendItemInfo",item);
        fragment.setArguments(args);

        return fragment;
    }
    /**
     * Adds the media message under "mmessage", which forwarding and collecting of types 1 and 2
     * dereference.
     */
    public static MainFragment newInstance(int type, boolean secretPage, int num, String path, MediaMsg mailMsg) {

        MainFragment fragment = new MainFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putBoolean("isSecretPage", secretPage);
        args.putInt("num", num);
        args.putString("path", path);
        args.putSerializable("mmessage",mailMsg);
        fragment.setArguments(args);

        return fragment;
    }
    /**
     * Maps the EXIF orientation tag to the degrees the scale view expects. Only the three rotate
     * tags change the result, so normal, flipped or missing tags give 0, and an IOException is
     * logged and also gives 0. For example, ORIENTATION_ROTATE_270 yields 270, which is passed to
     * setOrientation before setImage.
     */
    public int readRotation(String imagePath){
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults are false, 1, 1 and "". The overloads always write all
        // four keys, so with arguments the stored values are used.
        secretPage = getArguments() != null ? getArguments().getBoolean("isSecretPage") : false;
        type = getArguments() != null ? getArguments().getInt("type") : 1;
        num = getArguments() != null ? getArguments().getInt("num") : 1;
        path = getArguments() != null ? getArguments().getString("path") : "";

        Logger.log(Log.DEBUG,"ktw---mfoncrete===type---"+type+" mnum--"+num+" path---->"+path);

        // getSerializable returns null for an absent key, so after the two-object overloads one of
        // these fields always stays null.
        friendItemInfo=getArguments() != null ? (ChatMessage) getArguments().getSerializable("friendItemInfo") : null;
        message=getArguments() != null ? (MediaMsg) getArguments().getSerializable("mmessage") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout supplies three stacked views: the zoomable image, a thumbnail placeholder and
        // a progress indicator. Each display path below hides the last two.
        View rootView = inflater.inflate(R.layout.showimage_text, container, false);

        final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) rootView.findViewById(R.id.imageView);
        hostContext = getActivity();

        // Type 8 gets no long-click menu, and the activity's menu button is hidden for it as well.
        if(type != 8) {
            Logger.log(Log.DEBUG,"ktw---type  != 8");
            imageView.setOnLongClickListener(this);
        }else{
            if(ImageActivity.getInstance() != null)
                ImageActivity.getInstance().actionMenuBtn.setVisibility(View.GONE);
        }
        final ProgressView progressView = (ProgressView) rootView.findViewById(R.id.progress_view);
        final ImageView thumbImage = (ImageView) rootView.findViewById(R.id.thumb_image);
        // Both activity buttons start disabled and are re-enabled only where a picture is shown.
        // The local-file branch re-enables only actionMenuBtn, so setBackgroundButton stays
        // disabled there.
        if(ImageActivity.getInstance() != null) {
            ImageActivity.getInstance().actionMenuBtn.setEnabled(false);
            ImageActivity.getInstance().setBackgroundButton.setEnabled(false);
        }
        // For type 5 a tap hands result code 99 to the host activity and finishes the viewer.
        if(type == 5)
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClickTracer.enter(view);
                    try {
                        if(ImageActivity.getInstance() != null) {
                            Intent mIntent = new Intent();
                            Logger.debug("FLAGE", "enter");
                            getActivity().setResult(99, mIntent);
                            ImageActivity.getInstance().finish();
                        }
                    } finally {
                        ClickTracer.exit();
                    }
                }
            });

        // For type 6 a tap toggles the overlay. When jumpActivityLayout is VISIBLE the top and
        // bottom bars animate out and hide; when it is GONE they animate in and the counters are
        // refreshed. When it is INVISIBLE neither branch runs.
        if(type == 6)
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClickTracer.enter(view);
                    try {
                        if(ImageActivity.getInstance() != null) {
                            Logger.log(Log.DEBUG,"MainFragment.scaleImageView.onclick.jumpActivityLayout = "+ImageActivity.getInstance().jumpActivityLayout.getVisibility());
                            if (ImageActivity.getInstance().jumpActivityLayout.getVisibility() == View.VISIBLE) {
                                final Animation layoutTopOut = AnimationUtils.loadAnimation(getHostContext(MainFragment.this), R.anim.layout_top_out);
                                final Animation layoutBottomOut = AnimationUtils.loadAnimation(getHostContext(MainFragment.this), R.anim.layout_bottom_out);

                                ImageActivity.getInstance().personalTopLayout.startAnimation(layoutTopOut);
                                ImageActivity.getInstance().jumpActivityLayout.startAnimation(layoutBottomOut);
                                ImageActivity.getInstance().jumpActivityLayout.setVisibility(View.GONE);
                                ImageActivity.getInstance().jumpDetailLayout.setVisibility(View.GONE);
                                ImageActivity.getInstance().jumpZanBtn.setVisibility(View.GONE);
                                ImageActivity.getInstance().jumpCommentBtn.setVisibility(View.GONE);
                                ImageActivity.getInstance().personalTopLayout.setVisibility(View.INVISIBLE);
                            } else if (ImageActivity.getInstance().jumpActivityLayout.getVisibility() == View.GONE) {
                                final Animation layoutTopIn = AnimationUtils.loadAnimation(getHostContext(MainFragment.this), R.anim.layout_top_in);
                                final Animation layoutBottomIn = AnimationUtils.loadAnimation(getHostContext(MainFragment.this), R.anim.layout_bottom_in);

                                ImageActivity.getInstance().personalTopLayout.startAnimation(layoutTopIn);
                                ImageActivity.getInstance().jumpActivityLayout.startAnimation(layoutBottomIn);
                                ImageActivity.getInstance().jumpActivityLayout.setVisibility(View.VISIBLE);
                                ImageActivity.getInstance().jumpDetailLayout.setVisibility(View.VISIBLE);
                                ImageActivity.getInstance().jumpZanBtn.setVisibility(View.VISIBLE);
                                ImageActivity.getInstance().jumpCommentBtn.setVisibility(View.VISIBLE);
                                ImageActivity.getInstance().personalTopLayout.setVisibility(View.VISIBLE);

                                // Both account strings are normalized and lowercased before
                                // comparing. Your own items always show the action bar, and
                                // another user's items show it only when ContacterManager reports
                                // that user as a friend.
                                if (!StringUtil.normalizeAccount(getFriendItemInfo(MainFragment.this).getMessageId()).toLowerCase().equals(StringUtil.normalizeAccount(AccountManagerHolder.get(getHostContext(MainFragment.this)).getAccount()).toLowerCase())) {
                                    // items of other users are only actionable for friends
                                    if (!ContacterManager.getInstance(getHostContext(MainFragment.this)).isFriend(StringUtil.normalizeAccount(getFriendItemInfo(MainFragment.this).getMessageId()))) {
                                        ImageActivity.getInstance().jumpActivityLayout.setVisibility(View.GONE);
                                    } else {
                                        ImageActivity.getInstance().jumpActivityLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    ImageActivity.getInstance().jumpActivityLayout.setVisibility(View.VISIBLE);
                                }

                                // The counters are reset first so repeated taps do not add up.
                                // Only entries with userId 1 increase commentCount; the like count
                                // is not taken from this list.
                                List<UserProfile> userList = getFriendItemInfo(MainFragment.this).getUsers();
                                zanCount = 0;
                                commentCount = 0;
                                if(userList != null && userList.size() > 0) {
                                    for(int i = 0; i < userList.size(); i++) {
                                        Integer userId = userList.get(i).getUserId();
                                        String account = userList.get(i).getPhone();
                                        if (userId == 0) {
                                            StringUtil.parseAccount(account).compareToIgnoreCase(AccountManagerHolder.get(getHostContext(MainFragment.this)).getAccount());
                                        } else if (userId == 1) {
                                            commentCount++;
                                        }
                                    }
                                }

                                // The like count comes from the key "zanCount" in the default MMKV
                                // store, with 0 when it is absent, and it overwrites the reset
                                // value above.
                                MMKV mV = MMKV.defaultMMKV();

                                zanCount = mV.decodeInt("zanCount", 0);
                                // Labels are updated only for positive counts; at zero the old
                                // text stays but the label is hidden by the visibility checks
                                // below.
                                if (zanCount > 0) {
                                    ImageActivity.getInstance().jumpZanCount.setText(zanCount + "");
                                }

                                if (commentCount > 0) {
                                    ImageActivity.getInstance().jumpCommentCount.setText(commentCount + "");
                                }

                                if (zanCount > 0) {
                                    ImageActivity.getInstance().jumpZanCount.setVisibility(View.VISIBLE);
                                } else {
                                    ImageActivity.getInstance().jumpZanCount.setVisibility(View.GONE);
                                }

                                if (commentCount > 0) {
                                    ImageActivity.getInstance().jumpCommentCount.setVisibility(View.VISIBLE);
                                } else {
                                    ImageActivity.getInstance().jumpCommentCount.setVisibility(View.GONE);
                                }
                            }
                        }
                    } finally {
                        ClickTracer.exit();
                    }
                }
            });
        // For type 7 a tap toggles the background-setting bar and its button, using the same
        // animations as type 6. When backgroundLayout is INVISIBLE nothing happens.
        if(type == 7)
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClickTracer.enter(view);
                    try {
                        if(ImageActivity.getInstance() != null) {
                            if (ImageActivity.getInstance().backgroundLayout.getVisibility() == View.VISIBLE) {
                                final Animation layoutTopOut = AnimationUtils.loadAnimation(getHostContext(MainFragment.this), R.anim.layout_top_out);
                                final Animation layoutBottomOut = AnimationUtils.loadAnimation(getHostContext(MainFragment.this), R.anim.layout_bottom_out);

                                ImageActivity.getInstance().personalTopLayout.startAnimation(layoutTopOut);
                                ImageActivity.getInstance().backgroundLayout.startAnimation(layoutBottomOut);
                                ImageActivity.getInstance().backgroundLayout.setVisibility(View.GONE);
                                ImageActivity.getInstance().setBackgroundButton.setVisibility(View.GONE);
                                ImageActivity.getInstance().personalTopLayout.setVisibility(View.INVISIBLE);
                            } else if (ImageActivity.getInstance().backgroundLayout.getVisibility() == View.GONE) {
                                final Animation layoutTopIn = AnimationUtils.loadAnimation(getHostContext(MainFragment.this), R.anim.layout_top_in);
                                final Animation layoutBottomIn = AnimationUtils.loadAnimation(getHostContext(MainFragment.this), R.anim.layout_bottom_in);

                                ImageActivity.getInstance().personalTopLayout.startAnimation(layoutTopIn);
                                ImageActivity.getInstance().backgroundLayout.startAnimation(layoutBottomIn);
                                ImageActivity.getInstance().backgroundLayout.setVisibility(View.VISIBLE);
                                ImageActivity.getInstance().setBackgroundButton.setVisibility(View.VISIBLE);
                                ImageActivity.getInstance().personalTopLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } finally {
                        ClickTracer.exit();
                    }
                }
            });
        // A path counts as local when it lies under the app's files directory or SDCARD_ROOT, or
        // when a file exists at it. Otherwise it is treated as a remote or relative name and
        // resolved against the cache folders below.
        boolean fileExistsInFilesDir = new File(this.path).exists();
        if(path.contains(AppContext.getAppContext().getFilesDir().toString()) ||
                path.contains(AppConstant.SDCARD_ROOT) || fileExistsInFilesDir) {
            // Only these five types are displayed from a local file. For types 4, 7 and 8 with a
            // local path, this branch sets no image and leaves the thumbnail and progress views as
            // they are.
            if(type == 1 || type == 3 || type == 5 || type == 6 || type == 2) {
                // A file counts as a GIF when Movie.decodeFile can decode it, whatever its
                // extension.
                path = path.replaceAll("//", "/");
                boolean is_gif=Movie.decodeFile(path)!=null;
                final String folder = AppConstant.SDCARD_ROOT+File.separator;

                // GIFs under SDCARD_ROOT also get their first frame saved as a bitmap. The folder
                // is taken relative to SDCARD_ROOT and the name without its extension: for
                // SDCARD_ROOT + "/pics/sub/anim.gif", namePath is "pics/sub" and name is "anim".
                if(is_gif && path.startsWith(folder)){
                    Bitmap bitmap = ImageUtils.getFirstFrame(path);
                    String namePath=path.substring(folder.length(), path.lastIndexOf(File.separator));
                    String name=path.substring(path.lastIndexOf(File.separator)+1, path.lastIndexOf("."));
                    if(bitmap != null) ImageUtils.saveBitmap(namePath, bitmap, name, null);
                }
                // GIFs go through ImageLoader.showGif. Still images get their EXIF rotation
                // applied before setImage, so the view lays out the picture already turned.
                if (is_gif) {
                    ImageLoader.showGif(hostContext, path,
                        imageView);
                } else {
                    imageView.setOrientation(readRotation(path));
                    imageView.setImage(ImageSource.uri(path));
                }
                if(ImageActivity.getInstance() != null) ImageActivity.getInstance().actionMenuBtn.setEnabled(true);
                thumbImage.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
            }
        } else{
            // Remote images show the activity's menu button, except for type 7 (background) and
            // type 8 (mail).
            if(type != 7 && type != 8 && ImageActivity.getInstance() != null)
                ImageActivity.getInstance().actionMenuBtn.setVisibility(View.VISIBLE);
            // fullpath keeps the untrimmed path, because types 4 and 8 download from the full URL
            // after path itself has been shortened.
            String fullpath = path;
            // Splitting a URL on "/" gives the scheme, an empty part and the host, so the host is
            // str[2].
            String[] str = path.split("/");
            String privatePath = null;
            // Only type 1 has a per-account private folder, built from the host activity's login
            // account; a copy found there wins over the public cache.
            if(type == 1) {
                privatePath = AppConstant.IMAGE_ROOT+ File.separator+ImageUtils.IMAGE_FOLDER+File.separator+ ((BaseFragmentActivity)hostContext).getLoginConfig().getAccount()+File.separator;
            }
            String publicPath = null;
            // Cache folder by type: 1 and 2 use the image folder, 4 the advertisement folder, 8 a
            // "civetmail" folder in the files directory, and 5 to 7 the group folder under
            // DATA_ROOT. Type 3 gets none.
            if(type == 1 || type == 2) {
                publicPath = AppConstant.IMAGE_ROOT + File.separator + ImageUtils.IMAGE_FOLDER + File.separator;
            }
            if(type == 4) {
                publicPath = AppConstant.IMAGE_ROOT + File.separator + ImageUtils.ADV_FOLDER + File.separator;
                serverUrl = path;
                // strip scheme and host, keeping the relative path
                if (str.length > 3) {
                    if (str[0].equals("http:")) {
                        String temp = str[0] + "//" + str[2] + "/";
                        path = path.replace(temp, "");
                    }
                }
            }
            // Mail images are shortened the same way as type 4 and cached in the app's private
            // files directory, not in shared storage.
            if(type == 8) {
                String mailpath = hostContext.getFilesDir().getAbsolutePath() + File.separator + "civetmail" + File.separator;
                Logger.log(Log.DEBUG, "ktw---MainFragment   mail---subfolder--->" + mailpath);
                publicPath = mailpath;
                serverUrl = path;
                if (str.length > 3) {
                    if (str[0].equals("http:")) {
                        String temp = str[0] + "//" + str[2] + "/";
                        path = path.replace(temp, "");
                    }
                }
                Logger.log(Log.DEBUG, "ktw-----MainFragment   mf path===>" + path + "  serverUrl" + serverUrl);
            }
            if(type == 5 || type == 6 || type == 7) {
                publicPath = AppConstant.DATA_ROOT+ File.separator+ImageUtils.GROUP_FOLDER+File.separator;
            }
            // A path without a dot skips caching, display and download entirely, so the thumbnail
            // and progress views stay as inflated.
            if(path.contains(".")) {
                // A remote GIF is cached as a PNG named by everything before the first dot:
                // "dir/a.gif" becomes publicPath + "dir/a.png".
                if(path.endsWith(".gif")) {
                    localImagePath = publicPath + path.substring(0,path.indexOf(".")) + ".png";
                } else {
                    if(type != 4 && type != 8) {
                        localImagePath = publicPath + path;
                        // A scale suffix after the extension is cut off at the last "&". For
                        // "p/a.jpg&scale=2" the tail ".jpg&scale=2" contains "&scale", so the
                        // cache file is publicPath + "p/a.jpg".
                        if (path.substring(path.lastIndexOf("."), path.length()).contains("&scale")) {
                            localImagePath = publicPath + path.substring(0, path.lastIndexOf(".")) + path.substring(path.lastIndexOf("."), path.lastIndexOf("&"));
                        }
                    } else {
                        // Types 4 and 8 swap the extension for ".png" ("dir/x.jpg" becomes
                        // "dir/x.png"). Type 4 then uses the hash of the trimmed path, giving one
                        // flat file name that matches the target its download writes to.
                        localImagePath = publicPath + path.substring(0,path.lastIndexOf(".")) + ".png";
                        if(type == 4) {
                            localImagePath = publicPath + CryptoUtil.hash(path) + ".png";
                        }
                        Logger.log(Log.DEBUG, "ktw---MainFragment   mf--localimagepath-->" + localImagePath);
                    }
                }
                String localImageThumbPath;
                // A WebP file is its own thumbnail. Other files look for a "-300-300" variant
                // inserted before the first dot, so "dir/p.jpg" becomes "dir/p-300-300.jpg".
                if(path.endsWith(".webp")) {
                    localImageThumbPath = publicPath + path;
                    Logger.log(Log.DEBUG, "ktw----localImageThumbPath--->" + localImageThumbPath);
                } else {
                    localImageThumbPath = publicPath + path.substring(0,path.indexOf("."))
                            + "-300-300" + path.substring(path.indexOf("."), path.length());
                }
                // The cache folder is created up front so that the downloads below have a
                // directory to write into.
                if(publicPath != null && publicPath.length() > 0) {
                    new File(publicPath).mkdirs();
                }

                // This flag stops the thumbnail, the cached full image and the download once the
                // type 1 private copy is shown.
                boolean privatePathExists = false;
                if(privatePath != null && privatePath.length() > 0) {
                    // The relative path is appended to the account folder, so the private copy
                    // mirrors the public cache layout.
                    privatePath += path;
                    File privateFile = new File(privatePath);
                    if (privateFile.exists()) {
                        progressView.setVisibility(View.GONE);
                        thumbImage.setVisibility(View.GONE);
                        imageView.setOrientation(readRotation(privateFile.getAbsolutePath()));
                        imageView.setImage(ImageSource.uri(privateFile.getAbsolutePath()));
                        if(ImageActivity.getInstance() != null){
                            ImageActivity.getInstance().actionMenuBtn.setEnabled(true);
                            ImageActivity.getInstance().setBackgroundButton.setEnabled(true);
                        }
                        privatePathExists = true;
                    }
                }

                final File file = new File(localImageThumbPath);
                Logger.log(Log.DEBUG,"ktw---MainFragment   file thumb-->"+localImageThumbPath);
                final File local_image_file = new File(localImagePath);

                // show the cached thumbnail while the full image is loading
                if (file.exists() && !privatePathExists) {
                    Bitmap localImageBitmap = null;
                    try {
                        localImageBitmap = BitmapFactory.decodeFile(localImageThumbPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (localImageBitmap != null) {
                        thumbImage.setImageBitmap(localImageBitmap);
                    }
                }
                // A non-empty cached full image is shown at once with zoom limited to between 1x
                // and 5x, and the buttons are re-enabled. An empty file is treated as missing.
                if (local_image_file.exists() && local_image_file.length() > 0 && !privatePathExists) {
                    imageView.setOrientation(readRotation(local_image_file.getAbsolutePath()));
                    imageView.setImage(ImageSource.uri(local_image_file.getAbsolutePath()));
                    imageView.setMinimumScaleType(1);
                    imageView.setMinScale(1);
                    imageView.setMaxScale(5);

                    Logger.log(Log.DEBUG,"ktw--MainFragment   absoulutepath===>"+local_image_file.getAbsolutePath());
                    if(ImageActivity.getInstance() != null) {
                        ImageActivity.getInstance().actionMenuBtn.setEnabled(true);
                        ImageActivity.getInstance().setBackgroundButton.setEnabled(true);
                    }
                    progressView.setVisibility(View.GONE);
                    thumbImage.setVisibility(View.GONE);
                } else if (!privatePathExists) {
                    // A zero-length cache file is removed before it is downloaded again.
                    if(local_image_file.exists() && local_image_file.length() == 0) local_image_file.delete();
                    // The no-argument Handler binds to the looper of the thread running
                    // onCreateView, so download callbacks can touch views directly.
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // 0: progress, 1: download finished, -1: no file, -2: io error
                            if (msg.what == 0) {
                                // Each progress tick disables both buttons again, so they stay off
                                // until a success message arrives.
                                progressView.setProgress(msg.arg1);
                                if(ImageActivity.getInstance() != null) {
                                    ImageActivity.getInstance().actionMenuBtn.setEnabled(false);
                                    ImageActivity.getInstance().setBackgroundButton.setEnabled(false);
                                }
                                return;
                            }
                            if (msg.what == 1) {
                                Logger.debug("rmb   localImagePath   "+localImagePath);

                                // The decoded image may come back right away or later through the
                                // callback. Both paths apply the EXIF rotation, set the view from
                                // the cached file and re-enable the buttons, so the image can be
                                // set twice.
                                Drawable imageDrawable = ImageCache.loadLargeImage(localImagePath, imageView, 500, new ImageCache.LargeImageCallback() {
                                    @Override
                                    public void onLargeDrawableLoaded(Drawable d, SubsamplingScaleImageView view, String imagePath) {
                                        if (d != null) {
                                            imageView.setOrientation(readRotation(localImagePath));
                                            final File localFile = new File(localImagePath);
                                            if (localFile.exists()) {
                                                imageView.setImage(ImageSource.uri(localFile.getAbsolutePath()));
                                            }
                                            imageView.setVisibility(View.VISIBLE);
                                            progressView.setVisibility(View.GONE);
                                            thumbImage.setVisibility(View.GONE);
                                            if(ImageActivity.getInstance() != null) {
                                                ImageActivity.getInstance().actionMenuBtn.setEnabled(true);
                                                ImageActivity.getInstance().setBackgroundButton.setEnabled(true);
                                            }
                                        }else{
                                            Logger.debug("ktw---qj          imageDrawable === null");
                                        }
                                    }
                                });
                                if (imageDrawable != null) {
                                    imageView.setVisibility(View.VISIBLE);
                                    imageView.setOrientation(readRotation(localImagePath));
                                    imageView.setImage(ImageSource.uri(new File(localImagePath).getAbsolutePath()));
                                    progressView.setVisibility(View.GONE);
                                    thumbImage.setVisibility(View.GONE);
                                    if(ImageActivity.getInstance() != null) {
                                        ImageActivity.getInstance().actionMenuBtn.setEnabled(true);
                                        ImageActivity.getInstance().setBackgroundButton.setEnabled(true);
                                    }
                                }
                            }
                            else if (msg.what == -1) {
                                Logger.log(Log.DEBUG,"rmb=======MainFragment=======msg.what == -1=");
                                progressView.setVisibility(View.GONE);
                                // getResources needs an attached fragment, so the toast is skipped
                                // when the fragment has been removed before the download finishes.
                                if(isAdded())
                                    ToastUtil.show(getResources().getString(R.string.no_file));
                            }

                            else if(msg.what == -2) {
                                Logger.log(Log.DEBUG,"rmb=======MainFragment======msg.what == -2=");
                                progressView.setVisibility(View.GONE);
                                if(isAdded())
                                    ToastUtil.show(getResources().getString(R.string.io_exception));
                            }
                        }
                    };

                    // Types 1 and 2 download into the image folder. Spaces become %20 in the name
                    // argument, and the extension argument is ".gif" for GIFs; for http paths it
                    // is the tail after the last dot without any scale suffix (".jpg&scale=2"
                    // gives ".jpg"); otherwise it is everything from the first dot.
                    if (type == 1 || type == 2) {

                        progressView.setVisibility(View.VISIBLE);
                        final String fileName = path.replace(" ", "%20");
                        if(!path.endsWith(".gif")) {
                            if(path.contains("http://")) {
                                FileUtil.downloadImage(fileName, ImageUtils.IMAGE_FOLDER,
                                        path,path.substring(path.lastIndexOf("."), path.length()).contains("&scale")?
                                                path.substring(path.lastIndexOf("."), path.lastIndexOf("&")):
                                                path.substring(path.lastIndexOf("."), path.length()), handler);
                            }
                            else
                                FileUtil.downloadImage(fileName, ImageUtils.IMAGE_FOLDER,
                                        path, path.substring(path.indexOf("."), path.length()), handler);
                        }
                        else
                            FileUtil.downloadImage(fileName, ImageUtils.IMAGE_FOLDER,
                                    path, ".gif", handler);
                    }
                    // Types 4 and 8 download from the full URL. The type 4 target,
                    // IMAGE_ROOT/ADV_FOLDER/hash + ".png", equals the localImagePath computed
                    // above, so the success handler finds the file it expects.
                    if (type == 4 || type == 8) {
                        progressView.setVisibility(View.VISIBLE);
                        if(!path.endsWith(".gif")) {
                            Logger.log(Log.DEBUG, "ktw---MainFragment---p719---download fullPath==>" + fullpath);
                            Logger.log(Log.DEBUG, "ktw---MainFragment---p720---download filename==>" + AppConstant.DATA_ROOT + File.separator + ImageUtils.ADV_FOLDER + File.separator + path.substring(0, path.lastIndexOf(".")) + ".png");
                            if(type == 4) {
                                FileUtil.downloadFile(fullpath, AppConstant.IMAGE_ROOT + File.separator + ImageUtils.ADV_FOLDER + File.separator + CryptoUtil.hash(path) + ".png", handler);
                            }else
                                FileUtil.downloadFile(fullpath, localImagePath, handler);
                        }
                        else
                            FileUtil.downloadFile(fullpath, localImagePath, handler);
                    }

                    // Group images download only when the path contains "group"; any other non-GIF
                    // path hides the progress view and shows the no-file toast. The middle else
                    // belongs to the inner "group" check and the last one to the GIF check, so
                    // GIFs download with a ".png" extension.
                    if (type == 5 || type == 6 || type == 7) {
                        progressView.setVisibility(View.VISIBLE);
                        final String fileName = path.replace(" ", "%20");
                        if(!path.endsWith(".gif"))
                        if(path.contains("group"))
                            FileUtil.downloadGroupImage(fileName, ImageUtils.GROUP_FOLDER,
                                    path, path.substring(path.indexOf("."), path.length()), handler);
                        else{
                            progressView.setVisibility(View.GONE);
                            if(isAdded())
                                ToastUtil.show(getResources().getString(R.string.no_file));
                        }
                        else
                            FileUtil.downloadGroupImage(fileName, ImageUtils.GROUP_FOLDER,
                                    path, ".png", handler);
                    }
                }
            }
        }
        // This runs after all branches, so a secret page hides the menu button even where the code
        // above made it visible.
        if(this.secretPage) {
            ImageActivity.getInstance().actionMenuBtn.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * The static getters and setters below give the anonymous listeners access to fragment state.
     * Each setter returns the value it stored.
     */
    public static String getPath(MainFragment fragment) {
        return fragment.path;
    }

    public static int getType(MainFragment fragment) {
        return fragment.type;
    }

    public static String getLocalImagePath(MainFragment fragment) {
        return fragment.localImagePath;
    }

    public static int getZanCount(MainFragment fragment) {
        return fragment.zanCount;
    }

    /**
     * Lets other code override the like count shown for this page.
     */
    public static int setZanCount(MainFragment fragment, int zanCount) {
        fragment.zanCount = zanCount;
        return zanCount;
    }

    public static int getCommentCount(MainFragment fragment) {
        return fragment.commentCount;
    }

    public static int setCommentCount(MainFragment fragment, int commentCount) {
        fragment.commentCount = commentCount;
        return commentCount;
    }

    /**
     * Returns the value before the increment: with commentCount 3 the call returns 3 and leaves
     * the field at 4.
     */
    public static int incrementCommentCount(MainFragment fragment) {
        return fragment.commentCount++;
    }

    public static String getQrContent(MainFragment fragment) {
        return fragment.qrContent;
    }

    public static Context getHostContext(MainFragment fragment) {
        return fragment.hostContext;
    }

    public static DialogHelper getMenuDialog(MainFragment fragment) {
        return fragment.menuDialog;
    }

    public static String setQrContent(MainFragment fragment, String qrContent) {
        fragment.qrContent = qrContent;
        return qrContent;
    }

    public static MediaMsg getMessage(MainFragment fragment) {
        return fragment.message;
    }

    public static Result getQrResult(MainFragment fragment) {
        return fragment.qrResult;
    }

    public static Result setQrResult(MainFragment fragment, Result qrResult) {
        fragment.qrResult = qrResult;
        return qrResult;
    }

    public static String getServerUrl(MainFragment fragment) {
        return fragment.serverUrl;
    }

    public static Bitmap getBitmap(MainFragment fragment) {
        return fragment.bitmap;
    }

    public static Bitmap setBitmap(MainFragment fragment, Bitmap bitmap) {
        fragment.bitmap = bitmap;
        return bitmap;
    }

    /**
     * Owner id used by the collect action: the chat item's message id for group images, or your
     * own JID for type 4. The saved record's path also starts with it.
     */
    public String userPath;
    public static String getUserPath(MainFragment fragment) {
        return fragment.userPath;
    }

    public static String setUserPath(MainFragment fragment, String userPath) {
        fragment.userPath = userPath;
        return userPath;
    }

    public static ChatMessage getFriendItemInfo(MainFragment fragment) {
        return fragment.friendItemInfo;
    }
    /**
     * Record path built by the collect action just before inserting the record.
     */
    public static String getSavePath(MainFragment fragment) {
        return fragment.savePath;
    }

    public static String setSavePath(MainFragment fragment, String savePath) {
        fragment.savePath = savePath;
        return savePath;
    }

    /**
     * Builds the menu only for non-secret pages whose type is not 3. It always returns true, so
     * the long press is consumed even when no menu appears.
     */
    @Override
    public boolean onLongClick(View view) {
        if(!secretPage && type != 3) {
            final AlertDialogView dialogView = new AlertDialogView(AppContext.getAppContext());
            menuDialog = new DialogHelper(hostContext);
            final List<ClickableItem> allitems = new ArrayList<ClickableItem>();
            ClickableItem reSendItem = new ClickableItem();
            if(isAdded())
                reSendItem.setLabel(getResources().getString(R.string.transmit));
            // Forwarding opens the forward-picker activity with request code 111 and a single XML
            // message in "forwardMsgList". Types 1 and 2 forward the passed media message
            // unchanged and need the mail overload's message. Types 4 to 6 build a new image
            // message around the local file.
            reSendItem.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracer.enter(v);
                    try {
                        if(type == 1 || type == 2) {
                            if(ImageActivity.getInstance() != null) {
                                ImageActivity.getInstance().msgContent = getMessage(MainFragment.this).toXml();
                            }
                            Intent intent = new Intent(getHostContext(MainFragment.this), RepeatMessageHasSearchActivity.class);
                            ArrayList<String> msg_list = new ArrayList<String>();
                            msg_list.add(getMessage(MainFragment.this).toXml());
                            intent.putStringArrayListExtra("forwardMsgList", msg_list);
                            ((Activity) getHostContext(MainFragment.this)).startActivityForResult(
                                    intent, 111);
                            getMenuDialog(MainFragment.this).dismiss();
                        } else if(type == 4 || type == 5 || type == 6) {
                            File file = null;
                            MediaMsg mediaMessage = new MediaMsg(BaseMsg.MsgType.image);
                            if(type == 5 || type == 6) {
                                // A relative group path is read from the group cache and sent with
                                // the relative path as its remote path. A local file takes its
                                // remote path from the chat item's readers list at index num.
                                if(!getPath(MainFragment.this).contains(AppContext.getAppContext().getFilesDir().toString()) && !getPath(MainFragment.this).contains(AppConstant.SDCARD_ROOT)) {
                                    file = new File(AppConstant.DATA_ROOT + File.separator + ImageUtils.GROUP_FOLDER + File.separator + getPath(MainFragment.this));
                                    mediaMessage.setRemotePath(getPath(MainFragment.this));
                                } else{
                                    String from = getFriendItemInfo(MainFragment.this).getReaders().get(getNum(MainFragment.this));
                                    file = new File(getPath(MainFragment.this));
                                    mediaMessage.setRemotePath(from);
                                }
                            }
                            else if(type == 4) {
                                // An advertisement image is copied from the shared cache into the
                                // app's image folder, and that copy becomes the message's local
                                // file.
                                file = new File(AppConstant.IMAGE_ROOT + File.separator + ImageUtils.ADV_FOLDER + File.separator + CryptoUtil.hash(getPath(MainFragment.this)) + ".png");
                                String advsavepath = getHostContext(MainFragment.this).getFilesDir().getAbsolutePath() + File.separator + ImageUtils.IMAGE_FOLDER + File.separator + CryptoUtil.hash(getPath(MainFragment.this)) + ".png";
                                FileUtil.copyFile(file, new File(advsavepath));
                                mediaMessage.setLocalPath(advsavepath);
                                mediaMessage.setRemotePath(getPath(MainFragment.this));
                            }
                            Bitmap bitmap = null;
                            try {
                                bitmap = ((BaseFragmentActivity) getHostContext(MainFragment.this)).decodeFile(file);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            // The thumbnail is the picture compressed to JPEG at quality 20 and
                            // base64-encoded. If decoding fails, nothing is sent and the menu
                            // stays open.
                            if (bitmap != null) {
                                ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, bitmapStream);
                                byte[] byteArray = bitmapStream.toByteArray();
                                mediaMessage.setThumbnail(StringUtils.encodeBase64(byteArray));

                                if(ImageActivity.getInstance() != null) {
                                    ImageActivity.getInstance().msgContent = mediaMessage.toXml();
                                }
                                Intent intent = new Intent(getHostContext(MainFragment.this), RepeatMessageHasSearchActivity.class);
                                ArrayList<String> msg_list = new ArrayList<String>();
                                msg_list.add(mediaMessage.toXml());
                                intent.putStringArrayListExtra("forwardMsgList", msg_list);
                                ((Activity) getHostContext(MainFragment.this)).startActivityForResult(
                                        intent, 111);
                                getMenuDialog(MainFragment.this).dismiss();
                            }
                        }
                    } finally {
                        ClickTracer.exit();
                    }
                }
            });
            // Forward is offered for every type except 5 and 6; for those it appears only when the
            // chat item exists and its level is 1.
            if(type != 5 && type != 6) {
                allitems.add(reSendItem);
            }else if(friendItemInfo != null && friendItemInfo.getLevel() == 1){
                allitems.add(reSendItem);
            }

            // the share item is prepared but not added to the menu
            ClickableItem postWordPictureItem = new ClickableItem();
            postWordPictureItem.setLabel(getResources().getString(R.string.menu_share_friend));
            postWordPictureItem.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracer.enter(v);
                    try {
                        Intent postPictureIntent = new Intent();
                        postPictureIntent.setClass(getHostContext(MainFragment.this), PostWordPictureActivity.class);
                        String postPicturePath = getPath(MainFragment.this);
                        if(!postPicturePath.contains(AppContext.getAppContext().getFilesDir().toString()) && !postPicturePath.contains(AppConstant.SDCARD_ROOT)) {
                            postPicturePath = AppConstant.IMAGE_ROOT + File.separator + ImageUtils.IMAGE_FOLDER + File.separator + postPicturePath;
                        }
                        postPictureIntent.putExtra("collectPath", postPicturePath);
                        getMenuDialog(MainFragment.this).dismiss();
                        ((Activity) getHostContext(MainFragment.this)).startActivityForResult(postPictureIntent, 196);
                    } finally {
                        ClickTracer.exit();
                    }
                }
            });
            // Save is offered only when type is not 1, 2 or 4, and it dismisses the menu before
            // reading the file.
            if(type != 1 && type != 2 && type != 4) {

                ClickableItem save = new ClickableItem();
                save.setLabel(getResources().getString(R.string.menu_save_sdcard));
                save.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickTracer.enter(v);
                        try {
                            getMenuDialog(MainFragment.this).dismiss();
                            File f = null;
                            if(type == 1 || type == 2) {
                                f = new File(AppConstant.DATA_ROOT + File.separator + ImageUtils.IMAGE_FOLDER + File.separator + getPath(MainFragment.this).substring(0, getPath(MainFragment.this).indexOf(".")) + ".png");
                                try {
                                    setBitmap(MainFragment.this, ((BaseFragmentActivity) getHostContext(MainFragment.this)).decodeFile(f));
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                }
                            } else if(type == 4 || type == 5 || type == 6) {
                                if(type == 4) {
                                    f = new File(AppConstant.IMAGE_ROOT + File.separator + ImageUtils.ADV_FOLDER + File.separator + CryptoUtil.hash(getPath(MainFragment.this)) + ".png");
                                } else {
                                    // For group types a local path is read as is. A remote GIF
                                    // maps to its PNG cache file and any other name to the same
                                    // relative path in the group folder, matching the names the
                                    // download step writes.
                                    if(getPath(MainFragment.this).contains(AppContext.getAppContext().getFilesDir().toString()) || getPath(MainFragment.this).contains(AppConstant.SDCARD_ROOT)) {
                                        f = new File(getPath(MainFragment.this));
                                    }
                                    else if(getPath(MainFragment.this).endsWith(".gif")) {
                                        f = new File(AppConstant.DATA_ROOT + File.separator + ImageUtils.GROUP_FOLDER + File.separator + getPath(MainFragment.this).substring(0, getPath(MainFragment.this).indexOf(".")) + ".png");
                                    }
                                    else
                                        f = new File(AppConstant.DATA_ROOT + File.separator + ImageUtils.GROUP_FOLDER + File.separator +
                                            getPath(MainFragment.this));
                                }
                                try {
                                    setBitmap(MainFragment.this, ((BaseFragmentActivity) getHostContext(MainFragment.this)).decodeFile(f));
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                }catch (Exception e) {
                                    // ignored
                                }
                            }
                            // The bitmap is written under "Pictures/Believe" with a name built
                            // from "civert_" and the current time (yyyyMMddHHmmss) plus ".png".
                            // The broadcast that follows points at the same folder under
                            // SDCARD_ROOT.
                            if (getBitmap(MainFragment.this) != null) {
                                String fileName = "civert_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())) + ".png";
                                ImageUtils.saveToStorage("Pictures/Believe", getBitmap(MainFragment.this), fileName, null);

                                // let the media scanner pick up the saved picture
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri uri = Uri.fromFile(new File(AppConstant.SDCARD_ROOT + File.separator + "Pictures/Believe" + File.separator + fileName));
                                intent.setData(uri);
                                getActivity().sendBroadcast(intent);
                                ((BaseFragmentActivity) getHostContext(MainFragment.this)).showToast(getResources().getString(R.string.image_saved));
                            }
                        } finally {
                            ClickTracer.exit();
                        }
                    }
                });
                allitems.add(save);
            }
            // Collecting stores a ChatRecord through CollectDao. A positive id means it is new, so
            // the change is synced and a saved toast shown; 0 means already collected; any other
            // result shows nothing.
            ClickableItem collectItem = new ClickableItem();
            collectItem.setLabel(getResources().getString(com.artifex.R.string.collect));
            collectItem.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracer.enter(v);
                    try {
                        getMenuDialog(MainFragment.this).dismiss();
                        if (type == 1 || type == 2) {
                            // For types 1 and 2 the record belongs to the sender's JID. Its path
                            // combines the sender JID plus the message time with your own JID, so
                            // the same message collected twice maps to the same path.
                            String userJid = StringUtil.toJid(getMessage(MainFragment.this).getSender(), AppConstant.SERVER_DOMAIN);
                            ChatRecord chatRecord = new ChatRecord();
                            chatRecord.setContent(getMessage(MainFragment.this).toXml());
                            chatRecord.setOwner(userJid);
                            String myJid = StringUtil.toJid(AccountManagerHolder.get(getHostContext(MainFragment.this)).getAccount(), AppConstant.SERVER_DOMAIN);
                            String collectPath = StringUtil.combine(userJid + getMessage(MainFragment.this).getTime(), myJid);
                            chatRecord.setTime(getMessage(MainFragment.this).getTime());
                            chatRecord.setPath(collectPath);
                            chatRecord.setType(1);
                            long collectId = CollectDao.getInstance(getHostContext(MainFragment.this)).insert(chatRecord, 0);
                            if (collectId > 0) {
                                ((BaseFragmentActivity) getHostContext(MainFragment.this)).collectUpdateToWebService();
                                ((BaseFragmentActivity) getHostContext(MainFragment.this)).showToast(getResources().getString(R.string.msg_saved));
                            } else if (collectId == 0) {
                                ((BaseFragmentActivity) getHostContext(MainFragment.this)).showToast(getResources().getString(R.string.msg_has_saved));
                            }
                        } else if (type == 4 || type == 5 || type == 6) {
                            // The chat item's message id is the default owner; type 4 replaces it
                            // with your own JID below.
                            if (getFriendItemInfo(MainFragment.this) != null)
                                setUserPath(MainFragment.this, getFriendItemInfo(MainFragment.this).getMessageId());
                            ChatRecord chatRecord = new ChatRecord();
                            String imagePath = getPath(MainFragment.this);
                            MediaMsg headMessage = new MediaMsg(BaseMsg.MsgType.image);
                            File f = null;
                            if (type == 4) {
                                setUserPath(MainFragment.this, StringUtil.toJid(AccountManagerHolder.get(getHostContext(MainFragment.this)).getAccount(), AppConstant.SERVER_DOMAIN));
                                f = new File(AppConstant.IMAGE_ROOT + File.separator + ImageUtils.ADV_FOLDER + File.separator + CryptoUtil.hash(getPath(MainFragment.this)) + ".png");
                            } else {
                                if (getPath(MainFragment.this).contains(AppContext.getAppContext().getFilesDir().toString()) || getPath(MainFragment.this).contains(AppConstant.SDCARD_ROOT)) {
                                    f = new File(getPath(MainFragment.this));
                                } else
                                    f = new File(AppConstant.DATA_ROOT + File.separator + ImageUtils.GROUP_FOLDER + File.separator + getPath(MainFragment.this));
                            }

                            Bitmap bitmap = null;
                            try {
                                bitmap = ((BaseFragmentActivity) getHostContext(MainFragment.this)).decodeFile(f);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            }
                            // When decoding returned null, compress throws, the catch shows the
                            // save-failed toast, and the null check below skips the insert.
                            ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, bitmapStream);
                            } catch (Exception e) {
                                ((BaseFragmentActivity) getHostContext(MainFragment.this)).showToast(getResources().getString(R.string.msg_save_fail));
                                e.printStackTrace();
                            }
                            if (bitmap != null) {
                                byte[] byteArray = bitmapStream.toByteArray();
                                try {
                                    bitmapStream.flush();
                                    bitmapStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                headMessage.setThumbnail(StringUtils.encodeBase64(byteArray));

                                // The bitmap is recycled once its bytes are encoded, as nothing
                                // below reads it again.
                                bitmap.recycle();
                                long i = System.currentTimeMillis();
                                // Advertisement records keep the full server URL as the remote
                                // path and use the current time. Their path is the owner combined
                                // with the trimmed image name ending in ".png".
                                if (type == 4) {
                                    String advFile = getServerUrl(MainFragment.this);
                                    headMessage.setRemotePath(advFile);
                                    setSavePath(MainFragment.this, StringUtil.combine(getUserPath(MainFragment.this), imagePath.substring(0, imagePath.lastIndexOf(".")) + ".png"));
                                    chatRecord.setTime(String.valueOf(i));
                                } else {
                                    // Group records take their remote path the same way as
                                    // forwarding, and their path combines the owner plus the
                                    // item's send time with the image path.
                                    if (!getPath(MainFragment.this).contains(AppContext.getAppContext().getFilesDir().toString()) &&
                                            !getPath(MainFragment.this).contains(AppConstant.SDCARD_ROOT)) {
                                        headMessage.setRemotePath(getPath(MainFragment.this));
                                    } else {
                                        String from = getFriendItemInfo(MainFragment.this).getReaders().get(getNum(MainFragment.this));
                                        headMessage.setRemotePath(from);
                                    }
                                    setSavePath(MainFragment.this, StringUtil.combine(getUserPath(MainFragment.this) + getFriendItemInfo(MainFragment.this).getSendTime(), imagePath));
                                    chatRecord.setTime(getFriendItemInfo(MainFragment.this).getSendTime());
                                }

                                chatRecord.setContent(headMessage.toXml());
                                chatRecord.setOwner(getUserPath(MainFragment.this));
                                chatRecord.setPath(getSavePath(MainFragment.this));
                                chatRecord.setType(1);
                                long collectId = CollectDao.getInstance(getHostContext(MainFragment.this)).insert(chatRecord, 0);
                                if (collectId > 0) {
                                    ((BaseFragmentActivity) getHostContext(MainFragment.this)).collectUpdateToWebService();
                                    ((BaseFragmentActivity) getHostContext(MainFragment.this)).showToast(getResources().getString(R.string.msg_saved));
                                } else if (collectId == 0) {
                                    ((BaseFragmentActivity) getHostContext(MainFragment.this)).showToast(getResources().getString(R.string.msg_has_saved));
                                }
                            }
                        }
                    } finally {
                        ClickTracer.exit();
                    }
                }
            });
            // Collect is offered for every type except 2, 5 and 6; for 5 and 6 only when the chat
            // item's level is 1.
            if (type != 5 && type != 6) {
                if (type != 2) {
                    allitems.add(collectItem);
                }
            } else if (friendItemInfo.getLevel() == 1) {
                allitems.add(collectItem);
            }

            // adds the QR code item once the image has been decoded in the background
            final Handler qrCodeHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        ClickableItem qrcode = new ClickableItem();

                        if (isAdded())
                            qrcode.setLabel(getResources().getString(R.string.identify_QRCode));
                        qrcode.setClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClickTracer.enter(v);
                                try {
                                    Logger.log(Log.DEBUG,"do====checkPsw====MainFragment.QRCodeHandler");
                                    // Reading the QR code needs a saved password; without one the
                                    // menu closes and a log-out-first toast appears.
                                    if(!StringUtil.isEmpty(AccountManagerHolder.get(getHostContext(MainFragment.this)).getPassword())) {
                                        QRCodeTask task = new QRCodeTask(getHostContext(MainFragment.this), getQrContent(MainFragment.this), false, null);
                                        task.execute();
                                    }else{
                                        getMenuDialog(MainFragment.this).dismiss();
                                        ToastUtil.show(getHostContext(MainFragment.this) .getResources().getString(R.string.logout_first));
                                    }
                                } finally {
                                    ClickTracer.exit();
                                }
                            }
                        });
                        allitems.add(qrcode);
                        if (getActivity() != null) {
                            final AlertDialogView menuQRdv = new AlertDialogView(getActivity());
                            menuQRdv.setItems(allitems);
                            if (getMenuDialog(MainFragment.this).dialog.isShowing()) {
                                getMenuDialog(MainFragment.this).dismiss();
                                getMenuDialog(MainFragment.this).show(menuQRdv, true);
                            }
                        }
                    }
                }
            };
            // Decodes the QR code off the UI thread, from the same file each type's other actions
            // read. For type 7 no path is chosen, so imagepath stays null, and any exception from
            // decode is only logged.
            new Thread() {
                @Override
                public void run() {
                    String imagepath = null;
                    if (type == 1 || type == 2) {
                        imagepath = AppConstant.IMAGE_ROOT + File.separator + ImageUtils.IMAGE_FOLDER + File.separator + getPath(MainFragment.this).substring(0, getPath(MainFragment.this).indexOf(".")) + ".png";
                    } else if (type == 4 || type == 5 || type == 6) {
                        if (type == 5 || type == 6) {
                            if(getPath(MainFragment.this).contains(AppContext.getAppContext().getFilesDir().toString()) || getPath(MainFragment.this).contains(AppConstant.SDCARD_ROOT)) {
                                imagepath = getPath(MainFragment.this);
                            }
                            else
                                imagepath = AppConstant.DATA_ROOT + File.separator + ImageUtils.GROUP_FOLDER + File.separator + getPath(MainFragment.this);
                        } else if (type == 4) {
                            imagepath = AppConstant.IMAGE_ROOT + File.separator + ImageUtils.ADV_FOLDER + File.separator + CryptoUtil.hash(getPath(MainFragment.this)) + ".png";
                        }
                    }
                    try {
                        setQrResult(MainFragment.this, QRCodeTask.decode(imagepath, getHostContext(MainFragment.this)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Content is parsed from the result's string form. The handler gets message 1
                    // only when parsing produced non-null content.
                    if (getQrResult(MainFragment.this) != null)
                        setQrContent(MainFragment.this, QRCodeTask.parseContent(getQrResult(MainFragment.this).toString()));
                    if (getQrContent(MainFragment.this) == null)
                        qrCodeHandler.sendEmptyMessage(0);
                    else
                        qrCodeHandler.sendEmptyMessage(1);
                }
            }.start();

            // The dialog shows the items known so far; the QR item, if any, arrives later through
            // the handler. Type 7 builds the items and runs the decode but never shows the dialog.
            dialogView.setItems(allitems);
            if(type != 7) {
                menuDialog.show(dialogView, true);
            }

        }
        return true;
    }

}
