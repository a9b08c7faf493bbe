package com.raltarel.civetphone.app.fragment.main;

import app.message.AdvertisementMsg;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import com.baidu.location.LocationClient;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.view.widget.WatermarkView;
import app.dialog.DialogHelper;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.util.EncodingUtils;

public class MainWebViewFragment extends MainBaseFragment {
	/**
	 * Static, so getInstance returns whatever was last stored here, and null until something
	 * assigns it.
	 */
	public static MainWebViewFragment currentInstance;
	public String resultText;
	public WatermarkView actionSheet;
	public PopupMenu popupMenu;
	public RelativeLayout contentLayout;
	public Button backButton2;
	public MenuItem.OnMenuItemClickListener menuItemClickListener;
	public DialogHelper dialogHelper;
	public RelativeLayout contentLayout2;
	public ViewGroup containerView;
	public Context context;
	public RelativeLayout errorLayout;
	public LocationClient baiduLocationClient;
	public AdvertisementMsg advBean;
	public int maxImages;
	public Button closeButton2;
	public Button collectButton;
	public boolean loaded = false;
	public int loadCount = 0;
	public String pendingUrl2 = null;
	public String appCenterUrl2 = null;
	public String baseUrl3 = "";
	public String oauthPath = "Open/oauth";
	public List<String> fileNames = new ArrayList<String>();
	public boolean isSecure = false;
	public String payType = "0";
	public String currency = "M";
	public Handler handler = null;
	public boolean hasCollectFlag = false;
	public boolean isPaused = false;
	public String pageTitle = "";
	public String cachedUrl = "";
	public String eventType = "";
	public String fromRoomId = "";
	public String cookie = "";
	/**
	 * Ten slots, all null until filled.
	 */
	public Button[] menuButtons = new Button[10];
	public boolean drawState = false;
	public boolean hasLoaded = false;
	public String cacheDir = "";
	public double latitude = 0.0;
	public boolean isCameraMode = false;
	/**
	 * Each fragment creates its own bridge when it is constructed.
	 */
	public WebCallbackBridge jsBridge = new WebCallbackBridge();
	public boolean isSubmitted = false;
	public String appCenterUrl = "";
	public IMConnection openfireService = null;
	public String headerText = "";

	// Posts the given data to the given URL in the web view
	public Handler postHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only messages with what == 1 post anything; all others are passed to the base class
			// only. The handler uses the main looper, so the web view is always called on the UI
			// thread, and the message data must carry "url" and "postData".
			if (msg.what == 1) {
				webView.postUrl(msg.getData().getString("url"), EncodingUtils.getBytes(msg.getData().getString("postData"), "BASE64"));
			}
		}
	};
	public String friendUserId = "";
	public boolean firstLoad = true;
	public String pendingData;

	/**
	 * These static accessors take the fragment as an argument so that other classes can read and
	 * write its fields through one entry point.
	 */
	public static void callHandleUrl(MainWebViewFragment fragment, String url) {
		fragment.handleUrl(url);
	}

	public static void callHandleBack(MainWebViewFragment fragment) {
		fragment.handleBack();
	}

	public static boolean getSecure(MainWebViewFragment fragment) {
		return fragment.isSecure;
	}

	/**
	 * Like a Java assignment expression, every setter here returns the value it stored, so a call
	 * can be used inline.
	 */
	public static boolean setFirstLoad(MainWebViewFragment fragment, boolean firstLoad) {
		fragment.firstLoad = firstLoad;
		return firstLoad;
	}

	public static String getPendingData(MainWebViewFragment fragment) {
		return fragment.pendingData;
	}

	/**
	 * Reads the "_data" column of the first row matching the query, or null.
	 */
	public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String[] projection = {"_data"};
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public static DialogHelper getDialogHelper(MainWebViewFragment fragment) {
		return fragment.dialogHelper;
	}

	public static String setPendingData(MainWebViewFragment fragment, String pendingData) {
		fragment.pendingData = pendingData;
		return pendingData;
	}

	public static DialogHelper setDialogHelper(MainWebViewFragment fragment, DialogHelper dialogHelper) {
		fragment.dialogHelper = dialogHelper;
		return dialogHelper;
	}

	public static boolean setSecure(MainWebViewFragment fragment, boolean isSecure) {
		fragment.isSecure = isSecure;
		return isSecure;
	}

	public static String getAppCenterUrl2(MainWebViewFragment fragment) {
		return fragment.appCenterUrl2;
	}

	public static String getFriendUserId(MainWebViewFragment fragment) {
		return fragment.friendUserId;
	}

	public static String setAppCenterUrl2(MainWebViewFragment fragment, String appCenterUrl2) {
		fragment.appCenterUrl2 = appCenterUrl2;
		return appCenterUrl2;
	}

	public static String setFriendUserId(MainWebViewFragment fragment, String friendUserId) {
		fragment.friendUserId = friendUserId;
		return friendUserId;
	}

	public static MainWebViewFragment getInstance() {
		return currentInstance;
	}

	public static WebCallbackBridge getJsBridge(MainWebViewFragment fragment) {
		return fragment.jsBridge;
	}

	public static String getPageTitle(MainWebViewFragment fragment) {
		return fragment.pageTitle;
	}

	public static boolean getSubmitted(MainWebViewFragment fragment) {
		return fragment.isSubmitted;
	}

	public static void callHandleAction(MainWebViewFragment fragment, String action, String data) {
		fragment.handleAction(action, data);
	}

	public static boolean setSubmitted(MainWebViewFragment fragment, boolean isSubmitted) {
		fragment.isSubmitted = isSubmitted;
		return isSubmitted;
	}

	public static String getResultText(MainWebViewFragment fragment) {
		return fragment.resultText;
	}

	public static boolean getCameraMode(MainWebViewFragment fragment) {
		return fragment.isCameraMode;
	}

	public static String setResultText(MainWebViewFragment fragment, String resultText) {
		fragment.resultText = resultText;
		return resultText;
	}

	/**
	 * Resolves a content, file or document URI to a local file path, or null.
	 */
	@TargetApi(19)
	public static String getPath(Context context, Uri uri) {
		boolean documentUri = DocumentsContract.isDocumentUri(context, uri);
		Uri contentUri = null;
		if (documentUri) {
			if (isExternalStorageDocument(uri)) {
				// External storage document ids take the form "volume:relative/path"; only the
				// "primary" volume is turned into a path, and any other volume gives null.
				String[] split = DocumentsContract.getDocumentId(uri).split(":");
				if ("primary".equalsIgnoreCase(split[0])) {
					// For example, the id "primary:DCIM/a.jpg" gives the external storage
					// directory plus "/DCIM/a.jpg".
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else {
				if (isDownloadsDocument(uri)) {
					// The downloads document id is parsed as a long and appended to the public
					// downloads URI, so a non-numeric id throws NumberFormatException.
					String documentId = DocumentsContract.getDocumentId(uri);
					return getDataColumn(context,
							ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
									Long.valueOf(documentId)), null, null);
				}
				if (isMediaDocument(uri)) {
					// Media document ids take the form "type:rowId"; the row id is matched against
					// "_id" in the chosen MediaStore table.
					String[] split = DocumentsContract.getDocumentId(uri).split(":");
					String type = split[0];
					if ("image".equals(type)) {
						contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					} else if ("video".equals(type)) {
						contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					} else if ("audio".equals(type)) {
						contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
					}
					return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
				}
			}
		} else {
			// A plain content URI is queried for "_data" directly, with no selection.
			if ("content".equalsIgnoreCase(uri.getScheme())) {
				return getDataColumn(context, uri, null, null);
			}
			if ("file".equalsIgnoreCase(uri.getScheme())) {
				// For a file URI the path part is already the local path.
				return uri.getPath();
			}
		}
		return null;
	}

	public static RelativeLayout getErrorLayout(MainWebViewFragment fragment) {
		return fragment.errorLayout;
	}

	public static String getCacheDir(MainWebViewFragment fragment) {
		return fragment.cacheDir;
	}

	public static IMConnection getOpenfireService(MainWebViewFragment fragment) {
		return fragment.openfireService;
	}

	public static PopupMenu getPopupMenu(MainWebViewFragment fragment) {
		return fragment.popupMenu;
	}

	public static String getPayType(MainWebViewFragment fragment) {
		return fragment.payType;
	}

	public static IMConnection setOpenfireService(MainWebViewFragment fragment, IMConnection openfireService) {
		fragment.openfireService = openfireService;
		return openfireService;
	}

	public static boolean getDrawState(MainWebViewFragment fragment) {
		return fragment.drawState;
	}

	public static String setPayType(MainWebViewFragment fragment, String payType) {
		fragment.payType = payType;
		return payType;
	}

	/**
	 * uiHandler is a separate field from handler and postHandler.
	 */
	public static Handler getUiHandler(MainWebViewFragment fragment) {
		return fragment.uiHandler;
	}

	public static int getLoadCount(MainWebViewFragment fragment) {
		return fragment.loadCount;
	}

	public static String getCurrency(MainWebViewFragment fragment) {
		return fragment.currency;
	}

	public static boolean getHasLoaded(MainWebViewFragment fragment) {
		return fragment.hasLoaded;
	}

	public static boolean getHasCollectFlag(MainWebViewFragment fragment) {
		return fragment.hasCollectFlag;
	}

	public static String setCurrency(MainWebViewFragment fragment, String currency) {
		fragment.currency = currency;
		return currency;
	}

	public static boolean getLoaded(MainWebViewFragment fragment) {
		return fragment.loaded;
	}

	public static String getPendingUrl2(MainWebViewFragment fragment) {
		return fragment.pendingUrl2;
	}

	public static WatermarkView getActionSheet(MainWebViewFragment fragment) {
		return fragment.actionSheet;
	}

	public static double getLatitude(MainWebViewFragment fragment) {
		return fragment.latitude;
	}

	public static String setPendingUrl2(MainWebViewFragment fragment, String pendingUrl2) {
		fragment.pendingUrl2 = pendingUrl2;
		return pendingUrl2;
	}

	public static WatermarkView setActionSheet(MainWebViewFragment fragment, WatermarkView actionSheet) {
		fragment.actionSheet = actionSheet;
		return actionSheet;
	}
}
