/*
 * Shows one picture in a zoomable SubsamplingScaleImageView and picks its source by an integer
 * type: a local file, a saved copy, a cached file or a download. The factory methods pack type,
 * num, path and an optional chat message or friend into the fragment arguments, and onCreate reads
 * them back. onCreateView then uses type and path to choose the source, and enables the host
 * ImageActivity's more and save buttons once a picture is set. A long press builds an action sheet
 * whose entries depend on type and the friend's role. getExifRotation turns a file's EXIF
 * orientation into degrees for the view.
 */
package com.raltarel.civetphone.view.widget.FriendView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.fragment.BaseFragmentActivity;
import com.raltarel.civetphone.app.ui.ImageActivity;
import com.raltarel.civetphone.config.AppConfig;
import com.raltarel.civetphone.model.bean.ActionItem;
import com.raltarel.civetphone.model.bean.FriendItemInfo;
import com.raltarel.civetphone.model.bean.chat.ChatMessage;
import com.raltarel.civetphone.util.ActionSheet;
import com.raltarel.civetphone.util.ImageFileUtil;
import app.download.ImageDownloader;
import app.util.ToastUtil;
import com.raltarel.view.widget.ProgressView;
import com.raltarel.civetphone.view.widget.menu.ActionItemList;
import com.google.zxing.Result;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the long-click listener of its own image view. Types 1 and 2 use the image folder, 4
 * uses link images and 5 to 7 use group images, while 3 turns the long-press menu off.
 */
public class MainFragment extends Fragment implements View.OnLongClickListener {

  String sourceUrl;
  String localUrl;
  Context activity;
  String path;
  /**
   * The full-size copy under path300, set only for a remote path that contains a dot; a non-empty
   * file here is shown without downloading.
   */
  String pngPath = null;
  Result scanResult = null;
  int type;
  String title = null;
  int num;
  /**
   * Set only for type 4, to the path as it was before the scheme and host were stripped from it.
   */
  String originalPath = null;
  int rotation = 0;
  int loadState = 0;
  /**
   * Read from the "friendItemInfo" argument; a role of 1 unlocks the scan and delete entries for
   * types 5 and 6.
   */
  FriendItemInfo friendItemInfo;
  ChatMessage messageInfo;
  ActionSheet actionSheet;
  Bitmap bitmap;

  /**
   * The argument keys "type", "num" and "path" must match the ones onCreate reads.
   */
  public static MainFragment newInstance(int type, int num, String path) {
    MainFragment fragment = new MainFragment();
    Bundle args = new Bundle();
    args.putInt("type", type);
    args.putInt("num", num);
    args.putString("path", path);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * The message travels under the key "mmessage", so it must be Serializable.
   */
  public static MainFragment newInstanceWithMessage(int type, int num, String path, ChatMessage message) {
    MainFragment fragment = new MainFragment();
    Bundle args = new Bundle();
    args.putInt("type", type);
    args.putInt("num", num);
    args.putString("path", path);
    args.putSerializable("mmessage", message);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * The friend travels under "friendItemInfo", which onLongClick later checks for role 1.
   */
  public static MainFragment newInstanceWithFriend(int type, int num, String path, FriendItemInfo friend) {
    MainFragment fragment = new MainFragment();
    Bundle args = new Bundle();
    args.putInt("type", type);
    args.putInt("num", num);
    args.putString("path", path);
    args.putSerializable("friendItemInfo", friend);
    fragment.setArguments(args);
    return fragment;
  }

  public MainFragment() {
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The defaults 1, 1 and "" apply only when no arguments were set; a Bundle that lacks a key
    // gives 0 for the ints.
    type = getArguments() != null ? getArguments().getInt("type") : 1;
    num = getArguments() != null ? getArguments().getInt("num") : 1;
    path = getArguments() != null ? getArguments().getString("path") : "";
    friendItemInfo =
        (FriendItemInfo) (getArguments() != null ? getArguments().getSerializable("friendItemInfo") : null);
    messageInfo = (ChatMessage) (getArguments() != null ? getArguments().getSerializable("mmessage") : null);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_main, container, false);
    SubsamplingScaleImageView imageView =
        (SubsamplingScaleImageView) view.findViewById(R.id.main_fragment);
    activity = getActivity();
    imageView.setOnLongClickListener(this);
    ProgressView loadinglayout = (ProgressView) view.findViewById(R.id.load_layout);
    ImageView defaultimage = (ImageView) view.findViewById(R.id.default_picture);// 默认界面
    // Both buttons stay disabled until one of the branches below actually hands a picture to the
    // view.
    if(ImageActivity.getInstance() != null){
      ImageActivity.getInstance().moreButton.setEnabled(false);
      ImageActivity.getInstance().saveButton.setEnabled(false);
    }
    if (type == 5) {
      imageView.setOnClickListener(new GroupSingleImageClickListener(this));
    }
    if (type == 6) {
      imageView.setOnClickListener(new GroupMultiImageClickListener(this));
    }
    if (type == 7) {
      imageView.setOnClickListener(new GroupLinkImageClickListener(this));
    }

    // A path under neither the app's files directory nor external storage counts as remote, and is
    // resolved against local copies before anything is downloaded.
    if (!path.contains(AppContext.getInstance().getFilesDir().toString())
        && !path.contains(Environment.getExternalStorageDirectory().toString())) {
      if(type != 7){
        if(ImageActivity.getInstance() != null){
          ImageActivity.getInstance().moreButton.setVisibility(View.VISIBLE);
        }
      }
      String originalpath = path;
      String savedDir = null;
      String path300 = null;
      String[] list = path.split("/");
      String picname = path.split("/")[path.split("/").length - 1];
      path.replace("/" + picname, "");
      // Only type 1 has a per-user saved folder, and building it casts the host activity to
      // BaseFragmentActivity.
      if (type == 1) {
        savedDir = AppConfig.ROOT_PATH + File.separator + ImageFileUtil.IMAGE_DIR
            + File.separator + ((BaseFragmentActivity) activity).getLoginUser().userId + File.separator;
      }
      if (type == 1 || type == 2) {
        path300 = AppConfig.ROOT_PATH + File.separator + ImageFileUtil.IMAGE_DIR
            + File.separator;
      }

      if (type == 4) {
        path300 = AppConfig.ROOT_PATH + File.separator + ImageFileUtil.LINK_IMAGE_DIR
            + File.separator;
        originalPath = path;
        if (list.length > 3 && list[0].equals("http:")) {
          String s = list[0] + "//" + list[2] + "/";
          this.path = path.replace(s, "");
        }
      }
      if (type == 5 || type == 6 || type == 7) {
        path300 = AppConfig.ROOT_PATH + File.separator + ImageFileUtil.GROUP_IMAGE_DIR + File.separator;
      }
      String cachePath;

      // A path without a dot sets no file names, so nothing is loaded and the buttons stay
      // disabled.
      if (this.path.contains(".")) {
        if (this.path.endsWith(".gif")){
          pngPath = path300 + this.path.substring(0, this.path.indexOf(".")) + ".png";
        } else {
          if (type == 4) {
            pngPath = path300 + this.path.substring(0, this.path.lastIndexOf(".")) + ".png";
          } else {
            pngPath = path300 + this.path;
            String tempPath = this.path.substring(0,this.path.lastIndexOf("."));
            String temppicname = this.path.substring(this.path.lastIndexOf("."),this.path.length());
            // For "img/a.jpg&scale=300" tempPath is "img/a" and test is ".jpg", so pngPath becomes
            // path300 + "img/a.jpg".
            if (temppicname.contains("&scale")) {
              String test = this.path.substring(this.path.lastIndexOf("."),this.path.lastIndexOf("&"));
              pngPath = path300 + tempPath + test;
            }
          }
        }

        if (this.path.endsWith(".webp")) {
          cachePath = path300 + this.path;
        } else {
          // Inserts "-300-300" before the first dot, so "img/a.jpg" maps to the thumbnail path300
          // + "img/a-300-300.jpg".
          cachePath =
              path300 + this.path.substring(0, this.path.indexOf("."))
                  + "-300-300" + this.path.substring(this.path.indexOf("."), this.path.length());
        }
        if (path300 != null && path300.length() > 0){
          new File(path300).mkdirs();
        }
        File savePic = null;
        File file = null;
        boolean isSavedPic = false;
        // A copy in the user's saved folder wins over every other source, and isSavedPic stops the
        // checks below from replacing it.
        if (savedDir != null && savedDir.length() > 0) {
          file = new File(savedDir + this.path);
          if (file.exists()) {
            isSavedPic = true;
            loadinglayout.setVisibility(View.GONE);
            defaultimage.setVisibility(View.GONE);
            imageView.setOrientation(getExifRotation(file.getAbsolutePath()));
            imageView.setImage(ImageSource.uri(file.getAbsolutePath()));
            if(ImageActivity.getInstance() != null){
              ImageActivity.getInstance().moreButton.setEnabled(true);
              ImageActivity.getInstance().saveButton.setEnabled(true);
            }
          }
        }

        file = new File(cachePath);
        savePic = new File(pngPath);

        // The thumbnail only fills the placeholder image while the full picture is loading or
        // downloading.
        if (file.exists() && !isSavedPic) {
          Bitmap bitmap = null;
          try {
            bitmap = BitmapFactory.decodeFile(cachePath);
          } catch (Exception e) {
            e.printStackTrace();
          }
          if (bitmap != null) {
            defaultimage.setImageBitmap(bitmap);
          }
        }
        // A zero-length file counts as missing, so an empty leftover from an earlier download is
        // not shown.
        if (savePic.exists() && savePic.length() > 0 && !isSavedPic) {
          String picPatch = savePic.getAbsolutePath();
          imageView.setOrientation(getExifRotation(picPatch));
          imageView.setImage(ImageSource.uri(picPatch));
          if(ImageActivity.getInstance() != null){
            ImageActivity.getInstance().moreButton.setEnabled(true);
            ImageActivity.getInstance().saveButton.setEnabled(true);
          }
          loadinglayout.setVisibility(View.GONE);
          defaultimage.setVisibility(View.GONE);
        } else if (!isSavedPic) {
          if (savePic.exists() && savePic.length() == 0) {
            // Removes the empty file so that the download below can write a fresh one at that
            // path.
            savePic.delete();
          }
          ImageLoadCallback callback = new ImageLoadCallback(this, loadinglayout, imageView, defaultimage);
          if (type == 1 || type == 2) {
            loadinglayout.setVisibility(View.VISIBLE);
            // Spaces are encoded as %20 for the URL only; this.path keeps the raw name that is
            // used for the local file.
            String mPath = this.path.replace(" ","%20");
            if (!this.path.endsWith(".gif")){
              // A full http URL is fetched as it is; any other path is appended to
              // FILE_SERVER_URL. The extension runs from the last dot up to the last "&" when
              // "&scale" follows.
              if (this.path.contains("http://")){
                String temppicname = this.path.substring(this.path.lastIndexOf("."),this.path.length());
                String test= "";
                if (temppicname.contains("&scale")) {
                  test = this.path.substring(this.path.lastIndexOf("."),this.path.lastIndexOf("&"));
                } else {
                  test = temppicname;
                }
                ImageDownloader.downloadImage(mPath, ImageFileUtil.IMAGE_DIR, this.path, test, callback);
              }else
              ImageDownloader.downloadImage(AppConfig.FILE_SERVER_URL + mPath, ImageFileUtil.IMAGE_DIR, this.path,
                  this.path.substring(this.path.indexOf("."), this.path.length()), callback);
            } else {
              ImageDownloader.downloadImage(AppConfig.FILE_SERVER_URL + mPath, ImageFileUtil.IMAGE_DIR, this.path,
                  ".gif", callback);
            }
          }
          if (type == 4) {
            loadinglayout.setVisibility(View.VISIBLE);

            if (!this.path.endsWith(".gif")) {
              // The download uses the full URL in originalpath, while the target name uses the
              // stripped path. For example "a/b.jpg" is saved as LINK_IMAGE_DIR/a/b.png.
              ImageDownloader.downloadToFile(originalpath,
                  AppConfig.ROOT_PATH + File.separator + ImageFileUtil.LINK_IMAGE_DIR + File.separator
                      + this.path.substring(0, this.path.lastIndexOf(".")) + ".png", callback);
            } else {
              ImageDownloader.downloadToFile(originalpath,
                  AppConfig.ROOT_PATH + File.separator + ImageFileUtil.LINK_IMAGE_DIR + File.separator
                      + this.path.substring(0, this.path.indexOf(".")) + ".gif", callback);
            }
          }
          if (type == 5 || type == 6 || type == 7) {
            loadinglayout.setVisibility(View.VISIBLE);
            String mPath = this.path.replace(" ","%20");
            if (!this.path.endsWith(".gif")) {
              // Group pictures are downloaded only when the path contains "group"; otherwise the
              // spinner is hidden and, if the fragment is attached, an error toast is shown.
              if (this.path.contains("group")){
                ImageDownloader.downloadImage(AppConfig.FILE_SERVER_URL + mPath, ImageFileUtil.GROUP_IMAGE_DIR,
                    this.path, this.path.substring(this.path.indexOf("."), this.path.length()), callback);
              } else {
                loadinglayout.setVisibility(View.GONE);
                if (isAdded()) {
                  ToastUtil.show(getResources().getString(R.string.wrongpic));
                }
              }
            } else {
              ImageDownloader.downloadImage(AppConfig.FILE_SERVER_URL + mPath, ImageFileUtil.GROUP_IMAGE_DIR,
                  this.path, ".png", callback);
            }
          }
        }
      }
    } else if (type == 1 || type == 3 || type == 5 || type == 6 || type == 2) {
      // Local files only reach this branch for types 1, 2, 3, 5 and 6; a local path with type 4 or
      // 7 shows nothing and leaves the buttons disabled.
      Boolean isGif = false;
      // A non-null Movie means the file is a GIF. Its still frame is saved to a folder relative to
      // the external storage root, for a GIF under it only; for example, "/sdcard/Pics/a.gif"
      // gives folder "Pics" and name "a".
      isGif = Movie.decodeFile(this.path) != null;
      String SAVE_PIC_PATCH = Environment.getExternalStorageDirectory().toString();
      SAVE_PIC_PATCH = SAVE_PIC_PATCH + File.separator;
      if (isGif && this.path.startsWith(SAVE_PIC_PATCH)) {
        String picPatch = this.path;
        Bitmap bitmap = ImageFileUtil.decodeBitmap(this.path);
        String folder = picPatch.substring(SAVE_PIC_PATCH.length(), picPatch.lastIndexOf(File.separator));
        String name = picPatch.substring(picPatch.lastIndexOf(File.separator) + 1, picPatch.lastIndexOf("."));
        if (bitmap != null) {
          ImageFileUtil.saveBitmap(folder, bitmap, name);
        }
      }
      // The same EXIF rotation is applied in every branch, so photos from the camera are displayed
      // upright.
      imageView.setOrientation(getExifRotation(this.path));
      imageView.setImage(ImageSource.uri(this.path));
      if(ImageActivity.getInstance() != null){
        // Unlike the remote branches, the local branch enables only the more button; the save
        // button stays disabled.
        ImageActivity.getInstance().moreButton.setEnabled(true);
      }
      defaultimage.setVisibility(View.GONE);
      loadinglayout.setVisibility(View.GONE);
    }
    return view;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override public boolean onLongClick(View v) {
    // Type 3 shows no menu, but true is still returned, so the long press is consumed.
    if (type != 3) {
      ActionItemList itemsList = new ActionItemList(getActivity());
      actionSheet = new ActionSheet(getActivity());
      ActionItem item;
      List<ActionItem> items = new ArrayList<ActionItem>();
      item = new ActionItem();
      item.title = getResources().getString(R.string.result);
      item.action = new ScanResultAction(this);
      // For group types 5 and 6 the scan entry is offered only when friendItemInfo has role 1;
      // every other type gets it.
      if (type == 5 || type == 6) {
        if (friendItemInfo != null && friendItemInfo.getRole() == 1) {
          items.add(item);
        }
      } else {
        items.add(item);
      }
      item = new ActionItem();
      item.title = getResources().getString(R.string.allshare);
      item.action = new ShareAllAction(this);
      // Share-all exists only for type 2, while the save entry below is added for every type.
      if (type == 2) {
        items.add(item);
      }
      item = new ActionItem();
      item.title = getResources().getString(R.string.take_phone_screenshot);
      item.action = new SaveImageAction(this);
      items.add(item);

      item = new ActionItem();
      item.title = getResources().getString(R.string.delete_save);
      item.action = new DeleteImageAction(this);
      // Delete follows the same role rule for types 5 and 6, is left out for type 2 and is added
      // for all other types.
      if (type == 5 || type == 6) {
        if (friendItemInfo != null && friendItemInfo.getRole() == 1) {
          items.add(item);
        }
      } else if (type != 2){
        items.add(item);
      }
      // Fills the menu once the QR code scan of the image has finished
      MenuReadyCallback cb = new MenuReadyCallback(this, items, itemsList);
      // The same items list goes to both the callback and itemsList, and the scan thread starts
      // before setItems and show run.
      new QrDecodeThread(this, cb).start();
      itemsList.setItems(items);
      // For type 7 the menu is built and the scan still runs, but the sheet is not shown here.
      if (type != 7) {
        actionSheet.show(itemsList);
      }
    }
    return true;
  }

  /**
   * Static, so it can be called with any file path; the result is 0, 90, 180 or 270, the values
   * that setOrientation takes.
   */
  public static int getExifRotation(String imgPath) {
    try {
      ExifInterface exifReader = new ExifInterface(imgPath);
      int rotate = 0;
      int orientation =
          exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
      // Orientations that are not listed, such as the mirrored ones, keep rotate at 0.
      switch (orientation) {
        case ExifInterface.ORIENTATION_NORMAL:
          // Do nothing. The original image is fine.
          break;
        case ExifInterface.ORIENTATION_ROTATE_90:
          rotate = 90;
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          rotate= 180;
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          rotate = 270;
          break;
      }
      return rotate;
    } catch (IOException e) {
      e.printStackTrace();

    }
    // An unreadable file or a failed EXIF read gives 0, so the picture is shown unrotated.
    return 0;
  }
}
