/*
 * Builds the profile tab of the main screen: a header with the user's avatar, nickname and QR
 * button, a weather and zodiac panel, and a RecyclerView menu whose entries and panels are
 * switched on or off by flags in the "my_seeting" preferences. Changing the avatar is a chain of
 * activity results. The picker returns with request 0, or another activity with request 1. A
 * worker thread rewrites the chosen image, and tempHeadHandler starts the crop with request 2. The
 * cropped file is uploaded, and uuidHandler stores the returned uuid in the vcard. Weather and
 * zodiac data come from WeatherZodiacTask on a worker thread: it fills the fragment's string
 * fields, caches the raw JSON in preferences, and posts to weatherHandler, which copies the fields
 * into the views on the main thread.
 */
package com.raltarel.civetphone.app.fragment.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.RestClient;
import app.download.UploadUtil;

import app.dialog.DialogHelper;
import logging.Logger;
import app.model2.KeyedEntry;
import app.model2.ModuleInfo;
import app.model2.TreeNode;
import app.store.ContacterManager;
import app.store.NoticeManager;
import app.store.VCardDao;
import trace.ClickTracer;
import app.util.SelranoUtil;
import app.util.ImageUtils;
import com.raltarel.civetphone.util.NetworkUtil;
import util.StringUtil;

import selrano.config.AppConstant;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.recycler.ClickViewHolder;
import com.raltarel.civetphone.app.adapter.recycler.ExploreAdapter;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.BrocastListMsgActivity;
import com.raltarel.civetphone.app.ui.CameristActivity;
import com.raltarel.civetphone.app.ui.CollectionActivity;
import com.raltarel.civetphone.app.ui.MultiChoiceAllSdcardImageAndVideoActivity;
import com.raltarel.civetphone.app.ui.PicturesViewActivity;
import com.raltarel.civetphone.app.ui.ProductListActivity;
import com.raltarel.civetphone.app.ui.QRCodeActivity;
import com.raltarel.civetphone.app.ui.SettingsPersonalInfoActivity;
import com.raltarel.civetphone.app.ui.SettingsSetActivity;
import com.raltarel.civetphone.app.ui.ToDoActivity;
import com.raltarel.civetphone.app.ui.WebViewActivity;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.civetphone.model.loader.SearchSupportLoader;
import com.raltarel.fxtoken.TokenUtil;
import com.raltarel.view.widget.PageRecyclerView;
import com.raltarel.view.widget.RoundRectImageView;
import app.util.ToastUtil;
import com.raltarel.view.widget.emoji.EmojiCircleFlowIndicator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreFragment extends MainBaseFragment implements ClickViewHolder.OnItemClickListener, PageRecyclerView.PageChangeListener, LoaderManager.LoaderCallbacks<ArrayList<KeyedEntry>>, SearchSupportLoader.QueryCallback<KeyedEntry>, View.OnClickListener {
    /**
     * Set when the news entry is opened from the menu; it is only written here.
     */
    public boolean newsOpened = false;
    public EmojiCircleFlowIndicator indicator;
    public TextView zodicNameText;
    public ImageView star1;
    public ImageView star2;
    public ImageView star3;
    public ImageView star4;
    public ImageView star5;
    /**
     * Holds the star views in reverse order (star5 first), so that filling from the end lights
     * star1 first; see updateWeatherZodiacViews.
     */
    public ImageView[] starImages;
    public TextView startText;
    public RelativeLayout weatherLayout;
    public RelativeLayout zodiacLayout;
    public LinearLayout topHeadLayout;
    public RelativeLayout tokenMyInfoLayout;
    /**
     * The method name and user id given to every WeatherZodiacTask. onViewCreated sets them, and
     * onStart and the request-11 result reuse them for reloads.
     */
    public String requestMethod;
    public String selranoNumber;
    /**
     * Refers to the most recently started weather task; each reload replaces it without stopping
     * the earlier thread.
     */
    public Thread loadingThread;
    public RecyclerView recyclerView;
    /**
     * Filled by loadMenuItems and handed to exploreAdapter. It is cleared and rebuilt in place, so
     * the adapter keeps the same list object.
     */
    public ArrayList<TreeNode> menuItems = new ArrayList<>();
    public ExploreAdapter exploreAdapter;
    /**
     * The current user's vcard. It may be null when the DAO has no entry, and every reader checks
     * for that.
     */
    public VCardInfo vCardInfo;
    public RoundRectImageView headView;
    public ImageView headReplaceButton;
    public TextView usernameText;
    public TextView selranoNumberText;
    public ImageView qrCodeButton;
    public ImageView backgroundView;
    public FrameLayout tokenView;
    public RelativeLayout myInfoLayout;
    public AppContext appContext;
    /**
     * The login user id with the default domain added. onResume uses it to reload the vcard, and
     * the upload uses its user part.
     */
    public String jid;
    /**
     * Created in onActivityCreated and set to null in onDestroy, so it must be null-checked
     * outside that window, as hideProgress does.
     */
    public DialogHelper progressDialog;
    /**
     * The weather and zodiac values below are written from the worker thread by parseAndStore and
     * read on the main thread by updateWeatherZodiacViews.
     */
    public String siteName;
    public String statusName;
    public String statusCode;
    public String temperature;
    public String minTemperature;
    public String maxTemperature;
    public String zodiacCode;
    public String zodiacName;
    public String zodiacDate;
    public int starCount;
    public TokenUtil tokenUtil;
    /**
     * Holds the cached JSON the task falls back to. The weather and zodiac fallbacks both use this
     * field in turn.
     */
    public String cachedWeatherJson;
    public String pictureTime;
    public String pictureFilePath;
    public String cameraPath;
    /**
     * The camera output or head source file. Request 1 sets it before signalling tempHeadHandler,
     * which crops it when the message carries no file. Request 0 uses it in place of the returned
     * camera path and then clears it.
     */
    public File tempFile;
    /**
     * Set before opening the weather or zodiac web page; onStart then starts a fresh task and
     * clears it.
     */
    public boolean pendingReload = false;
    /**
     * Parallel to statusCodeIcons: the icon at index i belongs to the status string at index i.
     * Both arrays hold 51 entries in the same order, and any new code must go into both at the
     * same position.
     */
    public int[] statusCodeStrings = {R.string.statuscode_100, R.string.statuscode_101, R.string.statuscode_102, R.string.statuscode_103, R.string.statuscode_104, R.string.statuscode_200, R.string.statuscode_201, R.string.statuscode_202, R.string.statuscode_203, R.string.statuscode_204, R.string.statuscode_205, R.string.statuscode_206, R.string.statuscode_207, R.string.statuscode_208, R.string.statuscode_209, R.string.statuscode_210, R.string.statuscode_211, R.string.statuscode_212, R.string.statuscode_213, R.string.statuscode_300, R.string.statuscode_301, R.string.statuscode_302, R.string.statuscode_303, R.string.statuscode_304, R.string.statuscode_305, R.string.statuscode_306, R.string.statuscode_307, R.string.statuscode_308, R.string.statuscode_309, R.string.statuscode_310, R.string.statuscode_311, R.string.statuscode_312, R.string.statuscode_313, R.string.statuscode_400, R.string.statuscode_401, R.string.statuscode_402, R.string.statuscode_403, R.string.statuscode_404, R.string.statuscode_405, R.string.statuscode_406, R.string.statuscode_407, R.string.statuscode_500, R.string.statuscode_501, R.string.statuscode_502, R.string.statuscode_503, R.string.statuscode_504, R.string.statuscode_507, R.string.statuscode_508, R.string.statuscode_900, R.string.statuscode_901, R.string.statuscode_999};
    public int[] statusCodeIcons = {R.drawable.weather_100, R.drawable.weather_101, R.drawable.weather_102, R.drawable.weather_103, R.drawable.weather_104, R.drawable.weather_200, R.drawable.weather_201, R.drawable.weather_202, R.drawable.weather_203, R.drawable.weather_204, R.drawable.weather_205, R.drawable.weather_206, R.drawable.weather_207, R.drawable.weather_208, R.drawable.weather_209, R.drawable.weather_210, R.drawable.weather_211, R.drawable.weather_212, R.drawable.weather_213, R.drawable.weather_300, R.drawable.weather_301, R.drawable.weather_302, R.drawable.weather_303, R.drawable.weather_304, R.drawable.weather_305, R.drawable.weather_306, R.drawable.weather_307, R.drawable.weather_308, R.drawable.weather_309, R.drawable.weather_310, R.drawable.weather_311, R.drawable.weather_312, R.drawable.weather_313, R.drawable.weather_400, R.drawable.weather_401, R.drawable.weather_402, R.drawable.weather_403, R.drawable.weather_404, R.drawable.weather_405, R.drawable.weather_406, R.drawable.weather_407, R.drawable.weather_500, R.drawable.weather_501, R.drawable.weather_502, R.drawable.weather_503, R.drawable.weather_504, R.drawable.weather_507, R.drawable.weather_508, R.drawable.weather_900, R.drawable.weather_901, R.drawable.weather_999};
    /**
     * Parallel to zodiacIcons, 12 entries each in the same order; updateWeatherZodiacViews matches
     * zodiacCode against these strings to pick the icon at the same index.
     */
    public int[] zodiacNameStrings = {R.string.zodic_aquarius, R.string.zodic_aries, R.string.zodic_cancer, R.string.zodic_capricorn, R.string.zodic_gemini, R.string.zodic_leo, R.string.zodic_libra, R.string.zodic_pisces, R.string.zodic_sagittarius, R.string.zodic_scorpio, R.string.zodic_taurus, R.string.zodic_virgo};
    public int[] zodiacIcons = {R.drawable.zodic_aquarius, R.drawable.zodic_aries, R.drawable.zodic_cancer, R.drawable.zodic_capricorn, R.drawable.zodic_gemini, R.drawable.zodic_leo, R.drawable.zodic_libra, R.drawable.zodic_pisces, R.drawable.zodic_sagittarius, R.drawable.zodic_scorpio, R.drawable.zodic_taurus, R.drawable.zodic_virgo};
    public TextView cityText;
    public TextView temperatureText;
    public TextView minTempText;
    public TextView maxTempText;
    public ImageView weatherIcon;
    public ImageView zodiacIcon;
    /**
     * The MediaStore entry cropImage creates as crop output on Android R and later; request 2
     * later queries it for the file path to upload.
     */
    public Uri cropOutputUri = null;
    // Handles the result of the head image upload
    public Handler uuidHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A what of 1 means the upload succeeded and the data bundle carries the new uuid. Any
            // other what only closes the dialog, so the avatar stays as it was.
            if (msg.what == 1) {
                String uuid = msg.getData().getString("uuid");
                // Clears the bitmap cache and removes this user's vcard cache entry before the
                // vcard is saved and the head reloaded.
                ImageUtils.bitmapCache.clear();
                getVCardInfo(MoreFragment.this).setHeadType(uuid);
                getVCardInfo(MoreFragment.this).setHeadImage(null);
                VCardDao.vcardCache.remove(getJid(MoreFragment.this));
                User user = ContacterManager.getInstance(getContext()).getUser(getJid(MoreFragment.this));
                if (user != null) {
                    // The cached contact for this jid, if there is one, also gets the uuid as its
                    // remark.
                    user.setRemark(uuid);
                }
                VCardDao.getInstance(getContext()).saveVCardInfo(getVCardInfo(MoreFragment.this));
                refreshHeadImage(MoreFragment.this);
            }
            // Runs for every message, so the wait dialog opened by uploadHeadImage closes whether
            // the upload succeeded or failed.
            dismissLoading(MoreFragment.this);
        }
    };
    public String tempHeadImgName;
    public String tempImgFilePath;
    public Handler tempHeadHandler;
    public Handler weatherHandler;

    /**
     * Sets up the temporary head image path and the two main-thread handlers. Because these are
     * fields set at construction, they exist before any view or activity result needs them.
     */
    public MoreFragment() {
        // Click listeners for choosing a background; they are created but not kept
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.begin(v);
                try {
                    Intent newIntent = new Intent();
                    newIntent.setClass(getContext(), MultiChoiceAllSdcardImageAndVideoActivity.class);
                    newIntent.putExtra("limitsize", 1);
                    newIntent.putExtra("from", "friendsCircle");
                    ((Activity) getContext()).startActivityForResult(newIntent, 1);
                    getProgressDialog(MoreFragment.this).dismiss();
                } finally {
                    ClickTracer.end();
                }
            }
        };
        // Builds a timestamped png path under the Pictures/Believe folder of external storage,
        // creating the folder if needed, and passes it to the camera intent as the "output" extra.
        // The file is also kept in tempFile.
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.begin(v);
                try {
                    Intent newIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                    File fileDir = new File(AppConstant.externalStoragePath + File.separator + "Pictures/Believe");
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }
                    long time = System.currentTimeMillis();
                    pictureTime = DateFormat.format("yyyyMMddkkmmss", time).toString();
                    pictureFilePath = AppConstant.externalStoragePath + File.separator + "Pictures/Believe" + File.separator + "background_" + pictureTime + ".png";
                    tempFile = new File(pictureFilePath);
                    // toUri can return null on API 24 and above when the file does not exist yet
                    // and has no MediaStore row, so the camera may get a null output here.
                    newIntent.putExtra("output", toUri(tempFile));
                    ((Activity) getContext()).startActivityForResult(newIntent, 2);
                    getProgressDialog(MoreFragment.this).dismiss();
                } finally {
                    ClickTracer.end();
                }
            }
        };
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.begin(v);
                try {
                    Intent newIntent = new Intent();
                    newIntent.setClass(getContext(), CameristActivity.class);
                    getProgressDialog(MoreFragment.this).dismiss();
                    ((Activity) getContext()).startActivityForResult(newIntent, 3);
                } finally {
                    ClickTracer.end();
                }
            }
        };
        tempHeadImgName = "tempHeadImg";
        // The fixed path read back by request 1: externalFilesPath, then the account image folder,
        // then tempHeadImg.png.
        tempImgFilePath = AppConstant.externalFilesPath + File.separator + ImageUtils.accountImgDir + File.separator + tempHeadImgName + ".png";
        // Runs on the main thread after a worker thread has rewritten the head image. It closes
        // the dialog and crops the File carried in obj or, when obj is null, tempFile, so tempFile
        // must be assigned before an empty message is sent.
        tempHeadHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                dismissLoading(MoreFragment.this);
                if (msg.what == 1) {
                    cropImage(toUri(msg.obj != null ? (File) msg.obj : tempFile));
                    Logger.log(Log.DEBUG, "do====MoreFragment.uPLoaderImageHandle:tempHeadImg:" + tempFile);
                }
            }
        };
        // Main-thread receiver for WeatherZodiacTask. For what 2 (fresh data) and 3 (cached data),
        // obj is a Boolean: true refreshes the weather views and false the zodiac views.
        weatherHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A what of 1 builds a JSON object for the login user's vcard, using the nickname
                // as emp_nickname when there is one and otherwise the name. imgHead is an empty
                // string when the vcard has no head type.
                if (msg.what == 1) {
                    Logger.logWithTag("javascript", "getCurrentUser handleMessage");
                    VCardInfo info = VCardDao.getInstance(AppContext.getAppContext())
                            .getVCardInfo(StringUtil.addDomain(SelranoUtil.getLoginConfig(getActivity()).getUserId(), AppConstant.xmppServerName));
                    if (info != null) {
                        JSONObject value = new JSONObject();
                        JSONObject result = new JSONObject();
                        try {
                            value.put("emp_no", SelranoUtil.getLoginConfig(getActivity()).getUserId());
                            if (info.getNickname() != null) {
                                value.put("emp_nickname", info.getNickname());
                            } else {
                                value.put("emp_nickname", info.getName());
                            }
                            value.put("emp_name", info.getName());
                            value.put("organization", SelranoUtil.getLoginConfig(getActivity()).getOrganization());
                            if (!StringUtil.isNullOrEmpty(info.getHeadType())) {
                                value.put("imgHead", SelranoUtil.getHeadImageUrl(info.getHeadType()));
                            } else {
                                value.put("imgHead", "");
                            }
                            value.put("Cellphone", info.getCellphone());
                            value.put("Email", info.getEmail());
                            value.put("FoxEmail", info.getFoxEmail());
                            value.put("Language", SelranoUtil.getLanguage(AppContext.getAppContext()));
                            result.put("value", value);
                            result.put("actionId", "getCurrentUser");
                            Logger.logWithTag("javascript", "getCurrentUser 1" + result.toString());
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                if (msg.what == 2) {
                    boolean weatherorzodic = (Boolean) msg.obj;
                    updateWeatherZodiacViews(weatherorzodic);
                }
                if (msg.what == 3) {
                    boolean weatherorzodic = (Boolean) msg.obj;
                    updateWeatherZodiacViews(weatherorzodic);
                }
            }
        };
    }

    /**
     * Static bridges that let the anonymous handlers and the inner task reach the fragment's
     * members; each setter stores the value and returns it.
     */
    public static void refreshHeadImage(MoreFragment f) {
        f.loadHeadImage();
    }

    public static void dismissLoading(MoreFragment f) {
        f.hideProgress();
    }

    public static DialogHelper getProgressDialog(MoreFragment f) {
        return f.progressDialog;
    }

    public static String getCachedWeatherJson(MoreFragment f) {
        return f.cachedWeatherJson;
    }

    public static String setCachedWeatherJson(MoreFragment f, String json) {
        f.cachedWeatherJson = json;
        return json;
    }

    public static String setSiteName(MoreFragment f, String v) {
        f.siteName = v;
        return v;
    }

    public static String setStatusName(MoreFragment f, String v) {
        f.statusName = v;
        return v;
    }

    public static String setStatusCode(MoreFragment f, String v) {
        f.statusCode = v;
        return v;
    }

    public static String setTemperature(MoreFragment f, String v) {
        f.temperature = v;
        return v;
    }

    /**
     * Returns a MediaStore content Uri for an image file. It first looks up an existing row whose
     * DATA column equals the absolute path; for example, a row with id 42 gives
     * EXTERNAL_CONTENT_URI with "42" appended. If there is no row and the file exists, it inserts
     * a new row with just the DATA path and returns the insert result. It returns null when the
     * file does not exist.
     */
    public static Uri toMediaStoreUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        // The cursor is closed on both branches before returning, including when the query returns
        // a cursor with no rows.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
            return uri;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        return null;
    }

    public static VCardInfo getVCardInfo(MoreFragment f) {
        return f.vCardInfo;
    }

    public static String getJid(MoreFragment f) {
        return f.jid;
    }

    public static String setMinTemperature(MoreFragment f, String v) {
        f.minTemperature = v;
        return v;
    }

    public static String setMaxTemperature(MoreFragment f, String v) {
        f.maxTemperature = v;
        return v;
    }

    public static String setZodiacCode(MoreFragment f, String v) {
        f.zodiacCode = v;
        return v;
    }

    public static String setZodiacName(MoreFragment f, String v) {
        f.zodiacName = v;
        return v;
    }

    public static String setZodiacDate(MoreFragment f, String v) {
        f.zodiacDate = v;
        return v;
    }

    public static int setStarCount(MoreFragment f, int v) {
        f.starCount = v;
        return v;
    }

    /**
     * Rebuilds menuItems from the "my_seeting" flags, which default to true when absent. Each
     * entry is added only when its flag is set. Nodes built from an int alone are always added,
     * between the groups and at the end. The entries are: personal; then broadcast and favorites;
     * then settings; then a version entry. onItemClick matches getScore() against the same
     * drawable ids given to these nodes, so an icon change here must also be made there.
     */
    public final void loadMenuItems() {
        SharedPreferences sharedUserInfo = getActivity().getSharedPreferences("my_seeting", Context.MODE_PRIVATE);
        boolean personalitem = sharedUserInfo.getBoolean("UI_Personal", true);
        boolean albumitem = sharedUserInfo.getBoolean("UI_Album", true);
        boolean collectitem = sharedUserInfo.getBoolean("UI_Favorites", true);
        boolean achievementitem = sharedUserInfo.getBoolean("UI_Achievement", true);
        boolean beanpitem = sharedUserInfo.getBoolean("UI_Beans", true);
        boolean orderslitem = sharedUserInfo.getBoolean("UI_Orders", true);
        boolean setitem = sharedUserInfo.getBoolean("UI_Settings", true);
        menuItems.clear();
        menuItems.add(new TreeNode(0));
        TreeNode personalnode = new TreeNode(getResources().getString(R.string.personal), R.drawable.ic_more_myself);
        if (AppContext.themeIndex == 0) {
            personalnode = new TreeNode(getResources().getString(R.string.personal), R.drawable.ic_more_myself);
        } else if (AppContext.themeIndex == 1) {
            personalnode = new TreeNode(getResources().getString(R.string.personal), R.drawable.ic_more_myself);
        } else if (AppContext.themeIndex == 2) {
            personalnode = new TreeNode(getResources().getString(R.string.personal), R.drawable.ic_more_myself);
        }
        if (personalitem)
            menuItems.add(personalnode);
        menuItems.add(new TreeNode(0));
        TreeNode albumnode = new TreeNode(getResources().getString(R.string.broadcaster), R.drawable.ic_explore_broadcast);
        if (AppContext.themeIndex == 0) {
            albumnode = new TreeNode(getResources().getString(R.string.broadcaster), R.drawable.ic_explore_broadcast);
        } else if (AppContext.themeIndex == 1) {
            albumnode = new TreeNode(getResources().getString(R.string.broadcaster), R.drawable.ic_explore_broadcast);
        } else if (AppContext.themeIndex == 2) {
            albumnode = new TreeNode(getResources().getString(R.string.broadcaster), R.drawable.ic_explore_broadcast);
        }
        if (albumitem)
            menuItems.add(albumnode);
        TreeNode collectnode = new TreeNode(getResources().getString(R.string.my_collect_title), R.drawable.ic_more_collect);
        if (AppContext.themeIndex == 0) {
            collectnode = new TreeNode(getResources().getString(R.string.my_collect_title), R.drawable.ic_more_collect);
        } else if (AppContext.themeIndex == 1) {
            collectnode = new TreeNode(getResources().getString(R.string.my_collect_title), R.drawable.ic_more_collect);
        } else if (AppContext.themeIndex == 2) {
            collectnode = new TreeNode(getResources().getString(R.string.my_collect_title), R.drawable.ic_more_collect);
        }
        if (collectitem)
            menuItems.add(collectnode);
        menuItems.add(new TreeNode(0));
        TreeNode setnode = new TreeNode(getResources().getString(R.string.icon_setting_btn), R.drawable.ic_more_set);
        if (AppContext.themeIndex == 0) {
            setnode = new TreeNode(getResources().getString(R.string.icon_setting_btn), R.drawable.ic_more_set);
        } else if (AppContext.themeIndex == 1) {
            setnode = new TreeNode(getResources().getString(R.string.icon_setting_btn), R.drawable.ic_more_set);
        } else if (AppContext.themeIndex == 2) {
            setnode = new TreeNode(getResources().getString(R.string.icon_setting_btn), R.drawable.ic_more_set);
        }
        if (setitem)
            menuItems.add(setnode);
        // The version entry's title is the "vertion" string followed by the url field of the local
        // module info.
        ModuleInfo moduleInfo = ((AppContext) (getActivity().getApplication())).getLocalApkInfor();
        TreeNode vertionnode = new TreeNode(4);
        vertionnode.setTitle(getContext().getResources().getString(R.string.vertion) + moduleInfo.getUrl());
        menuItems.add(vertionnode);
        menuItems.add(new TreeNode(3));
    }

    /**
     * Null-safe because progressDialog exists only from onActivityCreated until onDestroy, while
     * uuidHandler and tempHeadHandler can deliver at any time.
     */
    public final void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Makes sure an empty file exists at BaseActivity.cutLocation, creating parent folders as
     * needed, so that toUri can find or insert a MediaStore row for it. toMediaStoreUri inserts
     * only for files that exist. A failure to create the file is swallowed, and the result may
     * then be null on API 24 and above.
     */
    public Uri getCutUri() {
        Uri cropFile = null;


            File cropPicture = new File(BaseActivity.cutLocation);
            if (!cropPicture.exists()) {
                try {
                    if (!cropPicture.getParentFile().exists())
                        cropPicture.getParentFile().mkdirs();
                    cropPicture.createNewFile();
                } catch (IOException e) {

                }
            }
            cropFile = toUri(cropPicture);


        return cropFile;
    }

    /**
     * On API 24 and above it returns a MediaStore content Uri, which may be null; below that it
     * returns a plain file Uri.
     */
    public Uri toUri(File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return toMediaStoreUri(getActivity(), file);
        }

        return Uri.fromFile(file);
    }

    /**
     * Uploads the cropped head image only when the network is up and a vcard is loaded, and shows
     * a toast otherwise. The result reaches uuidHandler, which also closes the wait dialog shown
     * here.
     */
    public void uploadHeadImage(String filePath) {
        if (NetworkUtil.isNetworkConnected(getContext())) {
            if (vCardInfo != null) {
                showWaitDialog(getResources().getString(R.string.wait_for_moment));
                Logger.log(Log.DEBUG, "tom==============showProgressDialog==");
                // The upload uses the user part of jid, that is, jid without its domain.
                UploadUtil.uploadAccountImage(filePath, StringUtil.getUserPart(jid), 0, uuidHandler);
            } else {
                ToastUtil.show(getResources().getString(R.string.vcard_nothing));
            }
        } else {
            ToastUtil.show(getContext().getResources().getString(R.string.connection_failed));
        }
    }

    public final void loadHeadImage() {
        if (vCardInfo != null) {
            ImageUtils.loadAvatarForFragment(this, this.vCardInfo.getHeadType(), headView, R.drawable.pin_person_nophoto_74);
        }
    }

    /**
     * Resolves the login user's jid and vcard, binds the header views, and applies the
     * "my_seeting" visibility flags: UI_Token, UI_PersonalInfo and UI_Weather. Each flag defaults
     * to true. This must run before onResume and onViewCreated, which use jid, vcardInfo, headView
     * and usernameText.
     */
    public void initHeadView(View view) {
        jid = StringUtil.addDefaultDomain(SelranoUtil.getLoginConfig(AppContext.getAppContext()).getUserId());
        vCardInfo = VCardDao.getInstance(AppContext.getAppContext()).getVCardInfo(jid);
        headView = (RoundRectImageView) view.findViewById(R.id.head_view);
        // Shows a placeholder first and then asks ImageUtils for the avatar with a no-photo
        // fallback, so the view is never left empty while loading.
        headView.setType(1);
        headView.setBorderRadius(30);
        headView.setImageResource(R.drawable.icivet_accommodation);
        if (this.vCardInfo != null) {
            ImageUtils.loadAvatarForFragment(this, this.vCardInfo.getHeadType(), headView, R.drawable.pin_person_nophoto_74);
        }
        headView.setOnClickListener(this);
        headReplaceButton = (ImageView) view.findViewById(R.id.head_replace);
        headReplaceButton.setOnClickListener(this);
        usernameText = (TextView) view.findViewById(R.id.username);
        if (this.vCardInfo != null) {
            if (this.vCardInfo.getNickname() != null)
                usernameText.setText(this.vCardInfo.getNickname());
        }
        selranoNumberText = (TextView) view.findViewById(R.id.selrano_number);
        // The number line shows only when a selrano id exists and differs, ignoring case, from the
        // login user id.
        if ((this.vCardInfo != null) && (StringUtil.hasValue(vCardInfo.getSelranoId())) && (!this.vCardInfo.getSelranoId().equalsIgnoreCase(SelranoUtil.getLoginConfig(AppContext.getAppContext()).getUserId()))) {
            selranoNumberText.setText(getResources().getString(R.string.selrano_no) + this.vCardInfo.getSelranoId());
        } else {
            selranoNumberText.setVisibility(View.GONE);
        }
        qrCodeButton = (ImageView) view.findViewById(R.id.my_qr_code);
        qrCodeButton.setOnClickListener(this);

        backgroundView = (ImageView) view.findViewById(R.id.background);
        backgroundView.setOnClickListener(this);

        tokenView = (FrameLayout) view.findViewById(R.id.token_view);
        myInfoLayout = (RelativeLayout) view.findViewById(R.id.my_info);
        View weather_zodic = view.findViewById(R.id.weather_zodic);
        View divider = view.findViewById(R.id.divider);
        View token_bar = view.findViewById(R.id.token_bar);
        SharedPreferences sharedUserInfo = getActivity().getSharedPreferences("my_seeting",
                Context.MODE_PRIVATE);
        boolean tokenviewis = sharedUserInfo.getBoolean("UI_Token", true);
        boolean myinfois = sharedUserInfo.getBoolean("UI_PersonalInfo", true);
        boolean includeis = sharedUserInfo.getBoolean("UI_Weather", true);
        Logger.log(Log.DEBUG, "MoreFragment.initHead.tokenviewis=========" + tokenviewis);
        Logger.log(Log.DEBUG, "MoreFragment.initHead.myinfois=========" + myinfois);
        Logger.log(Log.DEBUG, "MoreFragment.initHead.includeis=========" + includeis);
        // The token views are made visible first and hidden only when the flag is false; the other
        // two panels are only ever hidden here.
        tokenView.setVisibility(View.VISIBLE);
        token_bar.setVisibility(View.VISIBLE);
        if (!tokenviewis) {
            tokenView.setVisibility(View.GONE);
            token_bar.setVisibility(View.GONE);
        }
        if (!myinfois) {
            myInfoLayout.setVisibility(View.GONE);
        }
        if (!includeis) {
            weather_zodic.setVisibility(View.GONE);
        }
    }

    /**
     * Decodes the image at the Uri's path at a reduced size, then hands it with its EXIF rotation
     * to ImageUtils.saveRotatedBitmap, which writes imgPath/fileName and returns its result. An
     * OutOfMemoryError during decoding is caught and leaves the bitmap null, and that null is
     * still passed on.
     */
    public boolean saveHeadBitmap(Uri filePath, String imgPath, String fileName) {
        int degree = ImageUtils.readExifRotation(filePath.getPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 3;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(filePath.getPath(), options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return ImageUtils.saveRotatedBitmap(bitmap, degree, imgPath, fileName);
    }

    /**
     * The search loader started by refreshData returns through here, and the only effect is to
     * clear the loading state set in onCreateView.
     */
    @Override
    public void onLoadFinished(Loader<ArrayList<KeyedEntry>> loaders, ArrayList<KeyedEntry> keyedEntries) {
        setLoading(false);
    }

    /**
     * Copies the fields parsed by WeatherZodiacTask into the views; true selects the weather panel
     * and false the zodiac panel. An icon changes only when the code string equals one of the
     * resource strings, so an unknown or null code leaves the previous icon in place.
     */
    public void updateWeatherZodiacViews(boolean weatherorzodic) {
        if (weatherorzodic) {
            cityText.setText(siteName);
            temperatureText.setText(temperature);
            minTempText.setText(minTemperature);
            maxTempText.setText(maxTemperature);
            if (statusCode != null) {
                // A linear match of the status code against each resource string; the first equal
                // entry picks the icon at the same index in statusCodeIcons.
                for (int i = 0; i < statusCodeStrings.length; i++) {
                    if (statusCode.equals(AppContext.getAppContext().getResources().getString(statusCodeStrings[i]))) {
                        weatherIcon.setImageResource(statusCodeIcons[i]);
                        break;
                    }
                }
            }
        } else {
            zodicNameText.setText(zodiacName);
            if (zodiacCode != null) {
                for (int i = 0; i < zodiacNameStrings.length; i++) {
                    if (zodiacCode.equals(AppContext.getAppContext().getResources().getString(zodiacNameStrings[i]))) {
                        zodiacIcon.setImageResource(zodiacIcons[i]);
                        break;
                    }
                }
            }
            // Assumes starCount is between 0 and 5. Because starImages is reversed, with starCount
            // 3 indexes 4, 3 and 2 (star1, star2, star3) are lit, and the second loop resets
            // indexes 0 and 1 (star5, star4).
            for (int k = 0; k < starCount; k++) {
                starImages[4 - k].setImageResource(R.drawable.zodic_starselected);
            }
            for (int j = 0; j < 5 - starCount; j++) {
                starImages[j].setImageResource(R.drawable.zodic_all);
            }
        }
    }

    /**
     * Posts a form to the product base url: the weather endpoint when weatherorzodic is true,
     * otherwise the zodiac endpoint. It returns the response body, or "" when an IOException
     * occurs, and run treats "" as a signal to use the cache.
     */
    public String fetchWeatherZodiac(String methodName, String selranoNo, boolean weatherorzodic) {
        String res = "";
        // Locks on the application context, so requests from overlapping WeatherZodiacTask threads
        // run one at a time.
        synchronized (AppContext.getAppContext()) {
            try {
                FormBody.Builder builder = new FormBody.Builder();
                // The form fields are added only when both values are non-null; otherwise an empty
                // form is posted.
                if (methodName != null && selranoNo != null) {
                    builder.add("methodName", methodName);
                    builder.add("selranoNo", selranoNo);
                }
                FormBody body = builder.build();
                if (weatherorzodic) {
                    res = RestClient.postBody(AppConstant.productBaseUrl + "product/mongodbws", "/weather.ashx", body);
                } else {
                    res = RestClient.postBody(AppConstant.productBaseUrl + "product/mongodbws", "/zodiac.ashx", body);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Assumes progressDialog has been created, which means it must not be called before
     * onActivityCreated or after onDestroy.
     */
    public final void showWaitDialog(String msg) {
        progressDialog.showProgressDialogWithKey("", msg, null, true);
    }

    /**
     * Starts the system crop for a 1:1 area scaled to 1024 by 1024 PNG, written to a file rather
     * than returned as data. The result comes back to onActivityResult with request 2.
     */
    public void cropImage(Uri uri) {
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 1024);
        intent.putExtra("outputY", 1024);
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("output", getCutUri());
        // On Android R and later the output is a new MediaStore image named cutPictureTemp under
        // Pictures, kept in cropOutputUri so request 2 can find its path. Earlier versions write
        // to the cutLocation file from getCutUri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            new File(BaseActivity.cutLocation);
            // 创建插入模型
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "cutPictureTemp");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // 向系统添加一个空文件
            cropOutputUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            intent.putExtra("output", cropOutputUri);

        } else {
            intent.putExtra("output", getCutUri());
        }

        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        // setVerify(false) is called before this fragment starts or handles another activity; it
        // is also called in the request 0, 1 and 2 branches of onActivityResult.
        appContext.setVerify(false);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onPageCountChanged(int count) {
        indicator.setCircleCount(count);
    }

    /**
     * Restarts loader 0 each time, so onCreateLoader builds a new SearchSupportLoader and
     * onLoadFinished runs again.
     */
    @Override
    public void refreshData() {
        super.refreshData();
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onActivityCreated(Bundle args) {
        super.onActivityCreated(args);
        // The dialog is created here rather than in onCreateView; showWaitDialog and the handlers
        // depend on it.
        progressDialog = new DialogHelper(getContext());
    }

    /**
     * Routes returning activities by request code: 0 is the image picker or camera for the head, 1
     * rewrites the fixed temp head file, 2 is the crop result, and 11 is a return from the weather
     * or zodiac web page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:// 选择图片
                // A result code of 503 means the picker came back from the camera; any other
                // result code is handled as a gallery pick.
                if (resultCode == 503) {
                    showWaitDialog(getResources().getString(R.string.wait_for_moment));
                    appContext.setVerify(false);
                    final File headFile;
                    // The camera branch prefers tempFile when it is set and otherwise reads the
                    // path from the saveCameraPath extra, so data must not be null when tempFile
                    // is null.
                    if (tempFile == null) {
                        cameraPath = data.getStringExtra("saveCameraPath");
                        Logger.log(Log.DEBUG, "***ana*Settings*saveCameraPath==" + cameraPath);
                        headFile = new File(cameraPath);
                    } else {
                        headFile = tempFile;
                    }
                    // The rewrite runs off the main thread, and headFile travels in the message so
                    // tempHeadHandler crops that file rather than whatever tempFile holds by then.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.log(Log.DEBUG, "***ana*Settings*tempHeadImg==" + headFile);
                            Logger.log(Log.DEBUG, "***ana*Settings*tempHeadImg==" + tempHeadImgName);
                            saveHeadBitmap(Uri.fromFile(headFile), ImageUtils.accountImgDir, tempHeadImgName);
                            tempHeadHandler.obtainMessage(1, headFile).sendToTarget();
                        }
                    }).start();
                    // Cleared right after the thread starts; the thread already holds headFile, so
                    // clearing these does not affect the pending crop.
                    tempFile = null;
                    cameraPath = null;
                } else {
                    // Gallery branch: the first path in the "image" list is cropped. When data is
                    // null nothing is cropped.
                    String internalFilePath = "";
                    ArrayList<String> filePathList = new ArrayList<>();
                    if (data != null) {
                        filePathList = data.getStringArrayListExtra("image");
                        if (filePathList != null && filePathList.size() > 0) {
                            internalFilePath = filePathList.get(0);
                        }
                        cropImage(toUri(new File(internalFilePath)));
                    }
                    Logger.log(Log.DEBUG, "do====MoreFragment.onActivityResult:internalFilePath:" + internalFilePath);
                }
                break;
            // Rewrites the image at tempImgFilePath on a worker thread. tempFile is set before the
            // empty message is sent because tempHeadHandler falls back to tempFile when obj is
            // null.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    showWaitDialog(getResources().getString(R.string.wait_for_moment));
                    appContext.setVerify(false);
                    final Runnable s = new Runnable() {
                        @Override
                        public void run() {
                            saveHeadBitmap(Uri.fromFile(new File(tempImgFilePath)), ImageUtils.accountImgDir, tempHeadImgName);
                            tempFile = new File(tempImgFilePath);
                            tempHeadHandler.sendEmptyMessage(1);
                            Logger.log(Log.DEBUG, "do====MoreFragment.onActivityResult:tempImgFilePath:" + tempImgFilePath);
                        }
                    };
                    new Thread(s).start();
                }
                break;
            // The crop result. The file is uploaded only when it exists and is not empty; a null
            // data intent is only logged.
            case 2:
                appContext.setVerify(false);
                if (data != null) {
                    Logger.log(Log.DEBUG, "tom==============cutLocation==" + BaseActivity.cutLocation);
                    File picture = new File(BaseActivity.cutLocation);
                    Logger.log(Log.DEBUG, "tom==============picture.exists()==" + picture.exists());
                    Logger.log(Log.DEBUG, "tom==============picture.length()==" + picture.length());
                    // On Android R and later the output path is taken from the DATA column of
                    // cropOutputUri; the cursor is closed on both outcomes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        Logger.log(Log.DEBUG, "tom==============uriTmp==" + cropOutputUri);
                        if (cropOutputUri != null) {
                            String[] strings = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getActivity().getContentResolver().query(cropOutputUri, strings, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                cursor.close();
                                File picture1 = new File(imagePath);
                                Logger.log(Log.DEBUG, "tom==============picture1.exists()==" + picture1.exists());
                                Logger.log(Log.DEBUG, "tom==============picture1.length()==" + picture1.length());
                                if (picture1.exists() && picture1.length() > 0) {
                                    uploadHeadImage(imagePath);
                                }
                            } else if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } else if (picture.exists() && picture.length() > 0) {
                        // Before Android R the crop wrote directly to cutLocation, so that path is
                        // uploaded.
                        uploadHeadImage(BaseActivity.cutLocation);
                    }
                } else {
                    Logger.log(Log.ERROR, "do====MoreFragment.onActivityResult.data == null");
                }
                break;
            case 3:
                break;
            // Returning from the web page starts a fresh weather task. onStart also starts one
            // when pendingReload is set, so two tasks can run, and fetchWeatherZodiac's lock
            // serializes their requests.
            case 11:
                loadingThread = new Thread(new WeatherZodiacTask(requestMethod, selranoNumber));
                loadingThread.start();
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dispatches header and panel taps. Cases that open an activity themselves leave dstClass
     * null; only the QR case sets it and is started after the switch.
     */
    @Override
    public void onClick(View v) {
        ClickTracer.begin(v);
        try {
            Intent intent = new Intent();
            Class<?> dstClass = null;
            switch (v.getId()) {
                case R.id.head_view:
                    // 点击查看大图
                    Intent i = new Intent(getContext(), PicturesViewActivity.class);
                    // jid and vcardInfo are filled lazily here if initHeadView left them null. The
                    // picture viewer opens only when a vcard is found.
                    if (jid == null) {
                        jid = StringUtil.addDefaultDomain(SelranoUtil.getLoginConfig(getContext()).getUserId());
                    }
                    i.putExtra("JID", jid);
                    if (vCardInfo == null) {
                        vCardInfo = VCardDao.getInstance(getContext()).getVCardInfo(jid);
                    }
                    if (vCardInfo != null) {
                        i.putExtra("vcard", vCardInfo);
                        startActivity(i);
                    }
                    break;
                // Opens the single-image picker with request 0, so the choice returns to the first
                // case of onActivityResult.
                case R.id.head_replace:
                    intent.setClass(getContext(), MultiChoiceAllSdcardImageAndVideoActivity.class);
                    intent.putExtra("limitsize", 1);
                    intent.putExtra("from", "head_image");
                    startActivityForResult(intent, 0);
                    break;
                // The QR page gets the user id with the xmpp server domain, which can differ from
                // jid, since jid is built with the default domain.
                case R.id.my_qr_code:
                    dstClass = QRCodeActivity.class;

                    String userId = StringUtil.addDomain(SelranoUtil.getLoginConfig(getContext()).getUserId(), AppConstant.xmppServerName);
                    intent.putExtra("jid", userId);
                    break;
                // The weather and zodiac panels open the same web view with different page urls.
                // Both set pendingReload and use request 11, so the data reloads on return.
                case R.id.rl_weather:
                    Intent intentw = new Intent();
                    Bundle bundlew = new Bundle();
                    bundlew.putString("url.key",AppConstant.weatherPageUrl);
                    intentw.putExtras(bundlew);
                    intentw.putExtra("event_type", "Weather");
                    intentw.setClass(getActivity(), WebViewActivity.class);
                    pendingReload = true;
                    startActivityForResult(intentw, 11);
                    break;
                case R.id.rl_zodic:
                    Intent intentz = new Intent();
                    Bundle bundlez = new Bundle();
                    bundlez.putString("url.key",AppConstant.zodiacPageUrl);
                    intentz.putExtras(bundlez);
                    intentz.putExtra("event_type", "Zodiac");
                    intentz.setClass(getActivity(), WebViewActivity.class);
                    pendingReload = true;
                    startActivityForResult(intentz, 11);
                    break;
                default:
                    break;
            }
            // 跳转页面
            if (dstClass != null) {
                // The extras placed on intent inside the switch are kept because the same intent
                // object is reused here.
                intent.setClass(getContext(), dstClass);
                startActivity(intent);
            }
        } finally {
            ClickTracer.end();
        }
    }

    /**
     * Always builds a new SearchSupportLoader with this fragment as its query callback; onQurey
     * supplies its data.
     */
    @Override
    public Loader<ArrayList<KeyedEntry>> onCreateLoader(int i, Bundle bundle) {
        Context context = getActivity();
        return new SearchSupportLoader<KeyedEntry>(context, this);
    }

    /**
     * appContext must be set here because onActivityResult and cropImage call setVerify on it. The
     * TokenUtil created here is driven later from onResume and onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_more_new, container, false);
        appContext = (AppContext) getActivity().getApplication();
        initHeadView(rootView);
        setLoading(true);

        tokenUtil = new TokenUtil(getActivity());
        tokenUtil.onCreate(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // tokenUtil is created in onCreateView, so this assumes a view was created at some point
        // in this fragment's life.
        tokenUtil.onDestroy();
        if (progressDialog != null) {
            progressDialog = null;
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    /**
     * The clicked node comes from the view's tag, and its score picks the target activity. A score
     * with no case leaves dstClass null and shows the not-added toast.
     */
    @Override
    public void onItemClick(View v, int position) {
        TreeNode node = (TreeNode) v.getTag();
        Class<?> dstClass = null;
        Bundle bd = new Bundle();
        int score = node.getScore();
        switch (score) {
            case R.drawable.ic_explore_broadcast:
                dstClass = BrocastListMsgActivity.class;
                break;
            case R.drawable.ic_more_collect:
                dstClass = CollectionActivity.class;
                break;
            case R.drawable.ic_more_myself:
                dstClass = SettingsPersonalInfoActivity.class;
                break;
            // Opening news also stores false under the selrano_news user preference and sets
            // newsOpened.
            case R.drawable.ic_more_new:
                dstClass = WebViewActivity.class;
                bd.putString("url.key", "file:///android_asset/newshtml/Index.htm");
                bd.putString("event_type", "SelranoNews");
                bd.putString("news_flag", "selrano_news");
                SelranoUtil.saveUserPreference(AppContext.getAppContext(), "selrano_news", Boolean.FALSE);
                newsOpened = true;
                break;

            case R.drawable.ic_more_set:
                dstClass = SettingsSetActivity.class;
                break;
            case R.drawable.icon_more_app:
                dstClass = ToDoActivity.class;
                bd.putSerializable("todo", ToDoActivity.ToDoType.SELRANO_APP);
                break;
            case R.drawable.ic_more_shop:
                dstClass = ProductListActivity.class;
                NoticeManager.getInstance(getActivity().getApplication()).updateStatusByType(8, 0);
        }
        if (dstClass != null) {
            openActivity(dstClass, bd);
        } else {
            ToastUtil.show(getResources().getString(R.string.function_not_addin));
        }
    }

    @Override
    public void onPageSelected(int position) {
        indicator.setCurrentIndex(position);
    }

    /**
     * Reloads the vcard on each resume so that edits made in other screens, such as the nickname
     * or a new head type, show up. A null head type is passed to the loader as an empty string.
     */
    @Override
    public void onResume() {
        super.onResume();
        tokenUtil.onResume();
        vCardInfo = VCardDao.getInstance(AppContext.getAppContext()).getVCardInfo(jid);
        if (vCardInfo != null) {
            ImageUtils.loadAvatarForFragment(this, vCardInfo.getHeadType() == null ? "" : vCardInfo.getHeadType(), headView, R.drawable.pin_person_nophoto_74);
            if (this.vCardInfo != null) {
                if (this.vCardInfo.getNickname() != null)
                    usernameText.setText(this.vCardInfo.getNickname());
            }
        }
    }

    /**
     * Starts a weather reload once after a web-page visit; pendingReload is cleared so later
     * starts do not fetch again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (pendingReload) {
            loadingThread = new Thread(new WeatherZodiacTask(requestMethod, selranoNumber));
            loadingThread.start();
            pendingReload = false;
        }
    }

    /**
     * Binds the weather and zodiac views before starting the first WeatherZodiacTask, because the
     * task's results are written into these views by weatherHandler.
     */
    @Override
    public void onViewCreated(View view, Bundle args) {
        super.onViewCreated(view, args);
        indicator = (EmojiCircleFlowIndicator) view.findViewById(R.id.more_circle_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);

        // 参数加入后不会改变构造函数的项目尺寸
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        //设置为垂直布局，这also是默认的
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // 设置layout manager给 recycler view，使用 setLayoutManager 方法.
        recyclerView.setLayoutManager(layoutManager);

        cityText = (TextView) view.findViewById(R.id.tv_city);
        temperatureText = (TextView) view.findViewById(R.id.tv_temperature);
        minTempText = (TextView) view.findViewById(R.id.tv_mintempvalue);
        maxTempText = (TextView) view.findViewById(R.id.tv_maxtempvalue);
        weatherIcon = (ImageView) view.findViewById(R.id.iv_weatherpic);

        zodiacIcon = (ImageView) view.findViewById(R.id.iv_zodicpic);
        zodicNameText = (TextView) view.findViewById(R.id.tv_zodicname);
        star1 = (ImageView) view.findViewById(R.id.iv_start1);
        star2 = (ImageView) view.findViewById(R.id.iv_start2);
        star3 = (ImageView) view.findViewById(R.id.iv_start3);
        star4 = (ImageView) view.findViewById(R.id.iv_start4);
        star5 = (ImageView) view.findViewById(R.id.iv_start5);
        startText = (TextView) view.findViewById(R.id.tv_start);
        // Stored in reverse (star5 to star1); updateWeatherZodiacViews indexes from the end, so
        // star1 lights first.
        starImages = new ImageView[]{star5, star4, star3, star2, star1};

        weatherLayout = (RelativeLayout) view.findViewById(R.id.rl_weather);
        zodiacLayout = (RelativeLayout) view.findViewById(R.id.rl_zodic);
        startText.setText(getContext().getResources().getString(R.string.zodic_start_textview));

        // 修改顶部头像栏的尺寸
        topHeadLayout = (LinearLayout) view.findViewById(R.id.top_head_layout);
        tokenMyInfoLayout = (RelativeLayout) view.findViewById(R.id.token_myinfo_layout);
        // The heights of the header and token rows are set from dimension resources in place of
        // the layout's own values; both parents must be LinearLayouts for these casts.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topHeadLayout.getLayoutParams();
        layoutParams.height = (int) getContext().getResources().getDimension(R.dimen.more_fragment_top_head_LinearLayout_height);
        topHeadLayout.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) tokenMyInfoLayout.getLayoutParams();
        layoutParams2.height = (int) getContext().getResources().getDimension(R.dimen.more_fragment_token_myinfo_LinearLayout_height);
        tokenMyInfoLayout.setLayoutParams(layoutParams2);

        weatherLayout.setOnClickListener(this);
        zodiacLayout.setOnClickListener(this);

        // Kept in fields so that later reloads from onStart and request 11 send the same method
        // and login user id.
        requestMethod = "getSimpleInfoBySelranoNo";
        selranoNumber = SelranoUtil.getLoginConfig(AppContext.getAppContext()).getUserId();
        loadingThread = new Thread(new WeatherZodiacTask(requestMethod, selranoNumber));
        loadingThread.start();
        // 创建 adapter 给 recycler view
        exploreAdapter = new ExploreAdapter();
        exploreAdapter.setItemClickListener(this);
        // 设置监听
        // 加载菜单
        loadMenuItems();
        // The adapter gets menuItems after loadMenuItems has filled it, so the first layout
        // already shows every enabled entry.
        recyclerView.setAdapter(exploreAdapter);
        exploreAdapter.setItems(menuItems);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<KeyedEntry>> loader) {
    }

    /**
     * The loader's query callback returns null, so the loader delivers no entries and
     * onLoadFinished only clears the loading state.
     */
    @Override
    public ArrayList<KeyedEntry> onQurey() {
        return null;
    }

    /**
     * Fetches weather first and then zodiac on a background thread. For each, a non-empty response
     * is cached and parsed, then posted with what 2. An empty response falls back to the cached
     * JSON, or to the initial resource data when nothing has been cached, and is posted with what
     * 3. obj carries true for weather and false for zodiac.
     */
    public class WeatherZodiacTask implements Runnable {
        public String methodName;
        public String selranoNo;
        public String weatherJson;
        public String zodiacJson;
        public SharedPreferences cachePrefs;
        public SharedPreferences.Editor prefsEditor;
        public SharedPreferences weatherPrefs;
        public SharedPreferences zodiacPrefs;

        public WeatherZodiacTask(String mn, String cno) {
            this.methodName = mn;
            this.selranoNo = cno;
        }

        /**
         * Weather and zodiac use separate preference files and keys; when nothing is stored, the
         * initial_weather_data or initial_zodic_data string is returned.
         */
        public final String getCachedData(Context context, boolean weatherorzodic) {
            String data;
            if (weatherorzodic) {
                cachePrefs = context.getSharedPreferences("weatherzodic", Context.MODE_PRIVATE);
                data = cachePrefs.getString("weatherZodicStr", context.getResources().getString(R.string.initial_weather_data));
            } else {
                cachePrefs = context.getSharedPreferences("zodicweather", Context.MODE_PRIVATE);
                data = cachePrefs.getString("zodicWeatherStr", context.getResources().getString(R.string.initial_zodic_data));
            }
            return data;
        }

        /**
         * Writes the parsed values into the fragment's fields. A missing key throws JSONException,
         * which is only printed, leaving the fields set before that key changed and the rest as
         * they were. A null input changes nothing.
         */
        public void parseAndStore(String js, boolean weatherorzodic) {
            if (js != null) {
                JSONObject jsono;
                try {
                    // The weather keys are read in order SiteName, StatusName, StatusCode,
                    // Temperature, MinTemperature, MaxTemperature. The zodiac keys are code, name
                    // and astrologyDate, plus the int "all" used as the star count.
                    jsono = new JSONObject(js);
                    if (weatherorzodic) {
                        setSiteName(MoreFragment.this, jsono.getString("SiteName"));
                        setStatusName(MoreFragment.this, jsono.getString("StatusName"));
                        setStatusCode(MoreFragment.this, jsono.getString("StatusCode"));
                        setTemperature(MoreFragment.this, jsono.getString("Temperature"));
                        setMinTemperature(MoreFragment.this, jsono.getString("MinTemperature"));
                        setMaxTemperature(MoreFragment.this, jsono.getString("MaxTemperature"));
                    } else {
                        setZodiacCode(MoreFragment.this, jsono.getString("code"));
                        setZodiacName(MoreFragment.this, jsono.getString("name"));
                        setZodiacDate(MoreFragment.this, jsono.getString("astrologyDate"));
                        setStarCount(MoreFragment.this, jsono.getInt("all"));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }

        /**
         * Stores the raw response with apply(), which returns without waiting for the write; the
         * same files and keys are read by getCachedData.
         */
        public final void saveCachedData(Context context, String data, boolean weatherorzodic) {
            if (weatherorzodic) {
                weatherPrefs = context.getSharedPreferences("weatherzodic", Context.MODE_PRIVATE);
                prefsEditor = weatherPrefs.edit();
                prefsEditor.putString("weatherZodicStr", data).apply();
            } else {
                zodiacPrefs = context.getSharedPreferences("zodicweather", Context.MODE_PRIVATE);
                prefsEditor = zodiacPrefs.edit();
                prefsEditor.putString("zodicWeatherStr", data).apply();
            }
        }

        @Override
        public void run() {
            // The two fetches run one after the other in this thread, so the zodiac request starts
            // only after the weather result has been handled.
            weatherJson = fetchWeatherZodiac(methodName, selranoNo, true);
            if (!weatherJson.isEmpty()) {
                saveCachedData(AppContext.getAppContext(), weatherJson, true);
                parseAndStore(weatherJson, true);
                Message msg = new Message();
                msg.obj = true;
                msg.what = 2;
                weatherHandler.sendMessage(msg);
            } else {
                // Weather fallback: the cached or default JSON is parsed only when it is
                // non-empty, and when it is empty no message is posted, so the views keep their
                // current values.
                setCachedWeatherJson(MoreFragment.this, getCachedData(AppContext.getAppContext(), true));
                if (getCachedWeatherJson(MoreFragment.this) != null && !getCachedWeatherJson(MoreFragment.this).equals("")) {
                    parseAndStore(getCachedWeatherJson(MoreFragment.this), true);
                    Message msg = new Message();
                    msg.obj = true;
                    msg.what = 3;
                    weatherHandler.sendMessage(msg);
                }
            }
            // Zodiac follows the same steps with false. A fresh but unparsable response is still
            // cached and still posted, leaving the views showing the previous fields.
            zodiacJson = fetchWeatherZodiac(methodName, selranoNo, false);
            if (!zodiacJson.isEmpty()) {
                saveCachedData(AppContext.getAppContext(), zodiacJson, false);
                parseAndStore(zodiacJson, false);
                Message msg = new Message();
                msg.obj = false;
                msg.what = 2;
                weatherHandler.sendMessage(msg);
            } else {
                // The zodiac fallback reuses cachedWeatherJson, replacing the weather JSON stored
                // there earlier in this run.
                setCachedWeatherJson(MoreFragment.this, getCachedData(AppContext.getAppContext(), false));
                if (getCachedWeatherJson(MoreFragment.this) != null && !getCachedWeatherJson(MoreFragment.this).equals("")) {
                    parseAndStore(getCachedWeatherJson(MoreFragment.this), false);
                    Message msg = new Message();
                    msg.obj = false;
                    msg.what = 3;
                    weatherHandler.sendMessage(msg);
                }
            }
        }
    }
}
