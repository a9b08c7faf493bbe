package com.raltarel.civetphone.app.fragment.main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.SelranoMailWeb;
import com.raltarel.civetphone.app.ui.CollectionActivity;
import com.raltarel.civetphone.app.ui.CollectionFilesActivity;
import com.raltarel.civetphone.app.ui.FriendInfoActivity;
import com.raltarel.civetphone.app.ui.ImageActivity;
import com.raltarel.civetphone.app.ui.LoginActivityBase;
import com.raltarel.civetphone.app.ui.OpenFileByFormatActivity;
import com.raltarel.civetphone.app.ui.PostWordPictureActivity;
import com.raltarel.civetphone.app.ui.RepeatMessageHasSearchActivity;
import com.raltarel.civetphone.app.ui.SettingsLockActivity;
import com.raltarel.civetphone.app.ui.SplashActivity;
import com.raltarel.civetphone.app.ui.SubscribeDetailActivity;
import com.raltarel.civetphone.app.ui.SubscriptionPlatformActivity;
import com.raltarel.civetphone.app.ui.WebVideoActivity;
import com.raltarel.civetphone.app.ui.WebViewActivity;
import com.raltarel.civetphone.app.ui.map.CardMapActivity;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.SelranoWebView;
import com.raltarel.view.widget.ToastUtil;
import com.raltarel.view.widget.WatermarkView;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebStorage;

import app.webbridge.SelranoFragmentJavascript;
import app.api.DefaultResultListener;
import selrano.config.AppConstant;
import app.dialog.DialogHelper;
import app.file.FileUtil;
import listener.ViewSwitchListener;
import log.Logger;
import app.message.AdvertisementMsg;
import app.message.BaseMsg;
import app.model2.ChatRecord;
import app.model2.SortableItem;
import model.WebPageInfo;
import request.JsRequestClient;
import app.store.ConferenceDao;
import app.store.ContacterManager;
import store.DataStore;
import app.store.VCardDao;
import app.account.InitDataTask;
import app.util.AesFileCryptor;
import app.util.SelranoUtil;
import util.StringUtil;
import app.util.SystemUtil;
import util.ToastHelper;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainWebViewFragment extends MainBaseFragment {
	public ReceiveBroadcast receiver;
	public ProgressDialog progressDialog;
	public TextView statusTextView;
	public DialogHelper dialogHelper;
	public String baseUrl2;
	public String lastUrl;
	public LinearLayout bottomLayout;
	public TextView rightText;
	public TextView amountView;
	public DataStore dataStore;
	public ImageButton backButton;
	public WatermarkView watermarkView;
	public WebPageInfo pageInfo;
	public SelranoFragmentJavascript dataSource;
	public ProgressBar progressBar;
	public SelranoWebView webView;
	public ImageButton backButton3;
	public AdvertisementMsg advBean;
	public RelativeLayout contentLayout;
	public ViewGroup containerView;
	public Button actionButton2;
	public RelativeLayout contentLayout2;
	public SeekBar seekBar;
	public ViewSwitchListener configManager;
	public int maxImages;
	public boolean loaded = false;
	public int loadCount = 0;
	public ChatRecord collectInfo = null;
	public String pendingUrl2 = null;
	public String appCenterUrl2 = null;
	public String baseUrl3 = "";
	public List<String> fileNames = new ArrayList<>();
	public int requestCode = -1;
	public String scheme = "file";
	public String fileUrl = null;
	public Handler handler = null;
	public boolean isLoadingPage = false;
	public String appCenterUrl = "";
	public IMConnection openfireService = null;
	public String headerText = "";

	// Posts form data to the web view
	public Handler postHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				webView.postUrl(msg.getData().getString("url"),
						EncodingUtils.getBytes(msg.getData().getString("postData"), "BASE64"));
			}
		}
	};
	public String friendUserId = "";
	public boolean firstLoad = true;
	public int downloadCount = 1;
	public Handler uiHandler;

	// Runs a remote method call for the page and hands the response back as message 16
	public class MethodCallTask implements Runnable {
		public String body;

		public MethodCallTask(String body) {
			this.body = body;
		}

		@Override
		public void run() {
			try {
				String methodName = new JSONObject(body).getString("methodName");
				String response = new JsRequestClient().send(new DefaultResultListener(), body);
				Message message = MainWebViewFragment.this.feedbackHandler.obtainMessage();
				message.what = 16;
				Bundle bundle = new Bundle();
				bundle.putString("value", response);
				Logger.log(3, "dev2---SuperNotes------response===>" + response);
				bundle.putString("methodName", methodName);
				message.setData(bundle);
				MainWebViewFragment.this.feedbackHandler.sendMessage(message);
			} catch (JSONException e) {
				Logger.log(3, "dev2---SuperNotes------JSONException===>" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	// Handles the requests of the JavaScript bridge and answers the page through feedback()
	@SuppressLint("HandlerLeak")
	public Handler feedbackHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Logger.log(3, "dev1======================js>>" + msg.what);
			if (msg.what == 1) { // 获取用户信息
				VCardInfo vCardInfo = VCardDao.getInstance(getAppContext(MainWebViewFragment.this))
						.getVCardInfo(StringUtil.addDomain(
								SelranoUtil.getLoginConfig(AppContext.getAppContext()).getUserId(),
								AppConstant.xmppServerName));
				JSONObject userObj = new JSONObject();
				JSONObject result = new JSONObject();
				try {
					userObj.put("emp_no", SelranoUtil.getLoginConfig(AppContext.getAppContext()).getUserId());
					if (vCardInfo == null) {
						Logger.log(3,
								"WebviewActivity.updateUIHandler.getCurrentUser vCardInfo == null");
						userObj.put("emp_nickname", "");
						userObj.put("emp_name", "");
						userObj.put("imgHead", "");
						userObj.put("Cellphone", "");
						userObj.put("Email", "");
						userObj.put("FoxEmail", "");

					} else {
						Logger.log(3,
								"WebviewActivity.updateUIHandler.getCurrentUser vCardInfo != null");
						if (vCardInfo.getNickname() != null && !vCardInfo.getNickname().isEmpty()) {
							userObj.put("emp_nickname", vCardInfo.getNickname());
						} else {
							userObj.put("emp_nickname", vCardInfo.getName());
						}
						userObj.put("emp_name", vCardInfo.getName());
						if (!StringUtil.isBlank(vCardInfo.getAvatar())) {
							userObj.put("imgHead", SelranoUtil.compressImagePath(vCardInfo.getAvatar(), false));
						} else {
							userObj.put("imgHead", "");
						}
						userObj.put("Cellphone", vCardInfo.getCellphone());
						userObj.put("Email", vCardInfo.getEmail());
						userObj.put("FoxEmail", vCardInfo.getFoxEmail());

						try {
							PackageInfo packageInfo = getActivity().getPackageManager()
									.getPackageInfo(getActivity().getPackageName(), 0);
							userObj.put("selrano_version", packageInfo.versionName);
							userObj.put("selrano_emp_area", vCardInfo.getArea());
							userObj.put("selrano_emp_district", vCardInfo.getDistrict());
							Logger.log(3, "dev3===getCurrentUser====civet_emp_district==="
									+ vCardInfo.getDistrict() + "====civet_emp_area===" + vCardInfo.getArea());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					userObj.put("organization",
							SelranoUtil.getLoginConfig(AppContext.getAppContext()).getCompany());

					userObj.put("Language", SelranoUtil.getLanguageCode(
							getAppContext(MainWebViewFragment.this)));
					result.put("value", userObj);
					result.put("actionId", "getCurrentUser");
					Logger.log(3, "dev1=====================getCurrentUser=web=>>" + result.toString());
					webView.loadUrl("javascript:feedback('" + result.toString() + "')");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.what == 2) {
				progressBar.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
			} else if (msg.what == 3) { // 获取同事通讯录Ws信息
				JSONObject result = new JSONObject();
				JSONObject userObj = new JSONObject();
				try {
					userObj.put("url", "http://newsws.example/selranoNewsWS/");
					userObj.put("key", "xxxx");
					result.put("value", userObj);
					result.put("actionId", "getWSInfo");
					Logger.log(3, "dev1=====================getWSInfo==>>" + result.toString());
					webView.loadUrl("javascript:feedback('" + result.toString() + "')");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 4) { // 复制粘贴
				ClipboardManager clipboard = (ClipboardManager) getAppContext(MainWebViewFragment.this)
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText((String) msg.obj);
			} else if (msg.what == 5) { // 获取同事通讯录
				List<User> list = ContacterManager.getInstance(getAppContext(MainWebViewFragment.this))
						.getPullbackPrivateContacts();
				List<VCardInfo> listVCardInfo = new ArrayList<VCardInfo>();
				for (User user : list) {
					VCardInfo vCardInfo = VCardDao.getInstance(getAppContext(MainWebViewFragment.this))
							.getVCardInfo(user.getJid());
					if (vCardInfo != null && vCardInfo.getStatus() != null && !(vCardInfo.getStatus()
							.equals("離職") || vCardInfo.getStatus().equals("离职"))) {
						listVCardInfo.add(vCardInfo);
					} else if (vCardInfo != null && vCardInfo.getStatus() == null) {
						listVCardInfo.add(vCardInfo);
					} else {
						vCardInfo = new VCardInfo();
						vCardInfo.setJid(user.getJid());
						vCardInfo.setNickname("");
						vCardInfo.setName(user.getName());
						vCardInfo.setAvatar("");
						listVCardInfo.add(vCardInfo);
					}

				}
				JSONArray jsonArray = new JSONArray();
				JSONObject result = new JSONObject();
				try {
					if (listVCardInfo.size() > 0) {
						for (VCardInfo vCardInfo : listVCardInfo) {
							JSONObject userObj = new JSONObject();
							userObj.put("emp_no",
									StringUtil.getUserPart(vCardInfo.getJid()));
							if (vCardInfo.getNickname() != null && !vCardInfo.getNickname().isEmpty()) {
								userObj.put("emp_nickname", vCardInfo.getNickname());
							} else {
								userObj.put("emp_nickname", vCardInfo.getName());
							}
							userObj.put("emp_name", vCardInfo.getName());
							if (!StringUtil.isBlank(vCardInfo.getAvatar())) {
								userObj.put("imgHead",
										SelranoUtil.compressImagePath(vCardInfo.getAvatar(), false));
							} else {
								userObj.put("imgHead", "");
							}

							jsonArray.put(userObj);
						}
					}
					result.put("value", jsonArray);
					result.put("actionId", "getFriendsInfo");
					Logger.log(3, "dev1=====================getFriendsInfo=result>>" + result.toString());
					webView.loadUrl("javascript:feedback('" + result.toString() + "')");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 6) { // 获取单个用户信息
				String emp_no = msg.getData().getString("emp_no");
				Logger.log(3, "dev1=====================getUserInfo=web==emp_no>>" + emp_no);
				VCardInfo vCardInfo = VCardDao.getInstance(getAppContext(MainWebViewFragment.this))
						.getVCardInfo(StringUtil.addDomain(emp_no,
								AppConstant.xmppServerName));
				Logger.log(3, "dev1=====================getUserInfo=web==Info>>" + vCardInfo);
				JSONObject result = new JSONObject();
				try {
					JSONObject userObj = new JSONObject();
					if (vCardInfo == null) {
						dispatchUrl(MainWebViewFragment.this, StringUtil
								.addDomain(emp_no,
										AppConstant.xmppServerName));

					} else {
						userObj.put("emp_no", emp_no);
						userObj.put("emp_name", vCardInfo.getName());
						if (!StringUtil.isBlank(vCardInfo.getAvatar())) {
							userObj.put("imgHead",
									SelranoUtil.compressImagePath(vCardInfo.getAvatar(), false));
						} else {
							userObj.put("imgHead", "");
						}
						result.put("value", userObj);
						result.put("actionId", "getUserInfo");
						Logger.log(3, "dev1=====================getUserInfo=result>>" + result.toString());
						webView.loadUrl("javascript:feedback('" + result.toString() + "')");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 7) {
				String body = msg.getData().getString("parameter");
				if (SystemUtil.isNetworkConnected(
						getAppContext(MainWebViewFragment.this))) {
					new Thread(new DataInsertTask(body)).start();
				} else {
					ToastUtil.showToast(getResources().getString(R
							.string.check_connection));
				}

			} else if (msg.what == 8) {
				String rep = msg.getData().getString("rep");
				JSONObject result = new JSONObject();
				JSONObject userObj = new JSONObject();
				try {
					userObj.put("result", rep);
					result.put("actionId", getDownloadPath(MainWebViewFragment.this));
					result.put("value", userObj);
					webView.loadUrl("javascript:feedback('" + result.toString() + "')");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 9) {
				String body = msg.getData().getString("parameter");
				if (SystemUtil.isNetworkConnected(
						getAppContext(MainWebViewFragment.this))) {
					new Thread(new NewsDataTask(body)).start();
				} else {
					ToastUtil.showToast(getResources().getString(R
							.string.check_connection));
				}
			} else if (msg.what == 10) {
				String rep = msg.getData().getString("rep");
				JSONObject result = new JSONObject();
				try {
					if (rep.contains("kuayi")) {
						rep = rep.replace("kuayi(", "");
						rep = rep.substring(0, rep.lastIndexOf(")"));
						rep = rep.replace("\\\"", "\\\\\\\"");
						Logger.log(3, "dev1=====================feedback=rep   js>>" + rep.toString());
						JSONArray array = new JSONArray(rep);
						result.put("actionId", getDownloadPath(MainWebViewFragment.this));
						result.put("value", array);
						webView.loadUrl("javascript:feedback('" + result.toString().replace("'", "\\'") + "')");
						Logger.log(3, "dev1=====================feedback=result   js>>" + result.toString().replace("'", "\\'"));
					} else {
						result.put("actionId", getDownloadPath(MainWebViewFragment.this));
						result.put("value", rep.replace("\"", ""));
						Logger.log(3, "dev1=====================feedback=result   js>>" + result.toString());
						webView.loadUrl("javascript:feedback('" + result.toString() + "')");
					}
				} catch (JSONException e) {
					Logger.log(3, "dev1=====================feedback=repl   JSONException>>" + e.getMessage());
					e.printStackTrace();
				}
			} else if (msg.what == 11) { // js to chatActivity and FriendInfo
				String emp_no = msg.getData().getString("emp_no");
				boolean isBothPrivateContact = ContacterManager.getInstance(getAppContext(MainWebViewFragment.this)).isBothPrivateContact(
						StringUtil.normalizeJid(emp_no));

				Intent intent = new Intent();
				if (isBothPrivateContact) {
					intent.setClass(getActivity(), ChatActivity.class);
					intent.putExtra("to", StringUtil.normalizeJid(emp_no));
				} else {
					intent.setClass(getActivity(), FriendInfoActivity.class);
					intent.putExtra("friendJID",
							StringUtil.normalizeJid(emp_no));
				}
				startActivity(intent);
			} else if (msg.what == 12) {
				Bundle mBundle = msg.getData();
				String type = mBundle.getString("type");
				String title = mBundle.getString("title");
				String document = mBundle.getString("document");
				String imageUrl = mBundle.getString("imgUrl");
				String company = mBundle.getString("company");
				String publishTime = mBundle.getString("publishTime");
				String newsUrl = mBundle.getString("newsUrl").replace("&amp;", "&");

				AdvertisementMsg advMsg = new AdvertisementMsg(BaseMsg.MsgType.advertisement);
				advMsg.setCompany(company);
				advMsg.setLink(newsUrl);
				advMsg.setTitle(title);
				advMsg.setDocument(document);
				advMsg.setImgUrl(imageUrl);
				advMsg.setPublishTime(publishTime);
				if (type.equals("chat")) {
					setScanResult(MainWebViewFragment.this, advMsg.toXml());
					Intent intent = new Intent(getAppContext(MainWebViewFragment.this), RepeatMessageHasSearchActivity.class);
					ArrayList<String> list = new ArrayList<>();
					list.add(getScanResult(MainWebViewFragment.this));
					intent.putStringArrayListExtra("forwardMsgList", list);
					startActivityForResult(intent, 112);
				} else {
					Intent intent = new Intent();
					intent.setClass(getAppContext(MainWebViewFragment.this), PostWordPictureActivity.class);
					intent.putExtra("message", advMsg.toXml());
					intent.putExtra("mode", 1);
					startActivityForResult(intent, 196);
				}
			} else if (msg.what == 13) {
				loadUrlWithReferer(webView, getPageTitle(MainWebViewFragment.this) + "Index.htm");
			} else if (msg.what == 14) {
				String body = msg.getData().getString("parameter");
				if (SystemUtil.isNetworkConnected(
						getAppContext(MainWebViewFragment.this))) {
					new Thread(new MethodCallTask(body)).start();
				} else {
					ToastUtil.showToast(getResources().getString(R
							.string.check_connection));
				}

			} else if (msg.what == 15) {
				Logger.log(3, "do---message what  =  15");
				String emailparams = msg.getData().getString("parameter");
				try {
					JSONObject jsonarray = new JSONObject(emailparams);
					String filename = new File(jsonarray.getString("fileName")).getName();
					String filetype = new File(jsonarray.getString("fileType")).getName();
					String fileMIME = jsonarray.getString("MIMEType");
					String fBase64 = jsonarray.getString("data_base64");
					int waterStatus = 0;
					if (jsonarray.has("watermark")) {
						waterStatus = jsonarray.getInt("watermark");
					}
					Logger.log(3, "do----opendbase63--fileName->" + filename + "  filetype-->" + filetype + "  MIMEType" + fileMIME);
					if (fileMIME.toLowerCase().contains("image")) { // 图片文件

						String suffix = "";
						if (filename.contains(".")) {
							suffix = filename.substring(0, filename.lastIndexOf(
									".") - 1) + ".png";
						} else {
							suffix = filename + ".png";
						}
						dispatchPair(MainWebViewFragment.this, suffix, fBase64);

						Intent intent = new Intent();
						intent.setClass(getAppContext(MainWebViewFragment.this), ImageActivity.class);
						intent.putExtra("position", 0);
						ArrayList<String> listPath = new ArrayList<>();
						listPath.add(suffix);
						Logger.log(3, "dev4 ----filePath---------------- : " + suffix);
						Logger.log(3, "dev4 ----listPath---------------- : " + listPath.toString());
						intent.putStringArrayListExtra("nameList", listPath);
						intent.putExtra("imageDisplayType", 8);
						Logger.log(3, "dev2 ----imageDisplayType-----------8----- : ");
						intent.putExtra("isShowWmv", waterStatus);
						intent.putExtra("isSecretPage", isLoadingPage);
						startActivity(intent);

					} else if (fileMIME.toLowerCase().contains("video")) { // 视频文件

						if (!filename.contains(".")) {
							filename = filename + "." + filetype;
						}
						dispatchPair(MainWebViewFragment.this, filename, fBase64);
						setLastLoadedUrl(MainWebViewFragment.this, getScriptText(MainWebViewFragment.this)
								+ File.separator + filename);
						Logger.log(3,
								"dev4 ----8888----mailSourceSavedPath------------ : "
										+ getLastLoadedUrl(MainWebViewFragment.this));

						Intent intent = new Intent();
						intent.setClass(getAppContext(MainWebViewFragment.this), WebVideoActivity.class);
						intent.putExtra("netPath", getLastLoadedUrl(MainWebViewFragment.this));
						intent.putExtra("imageDisplayType", 4);
						intent.putExtra("isShowWmv", waterStatus);
						intent.putExtra("isSecretPage", isLoadingPage);
						startActivity(intent);
					} else if (fileMIME.toLowerCase().equals("application/pdf")
							|| filetype.toLowerCase().equals("pdf")) { // pdf文件
						Logger.log(3, "mialsource--333-pdfpdf-->" + filename);
						if (!filename.contains(".")) {
							filename = filename + "." + filetype;
						}
						dispatchPair(MainWebViewFragment.this, filename, fBase64);
						setLastLoadedUrl(MainWebViewFragment.this, getScriptText(MainWebViewFragment.this)
								+ File.separator + filename);
						Intent intent = new Intent();
						intent.putExtra("isfrommail", true);
						intent.putExtra("isHideAction", true);
						intent.putExtra("completepath", getLastLoadedUrl(MainWebViewFragment.this)); // 缓存路径
						intent.putExtra("type", "pdf"); // 文件类型
						intent.putExtra("title", filename); // 文件名称
						intent.putExtra("isAES", false);
						intent.putExtra("isShowWmv", waterStatus);
						intent.putExtra("url",
								getCardNumber(MainWebViewFragment.this));
						intent.putExtra("isSecretPage", isLoadingPage);
						Logger.log(3, "mialsource---pdfpdf-->" + waterStatus);

						intent.setClass(getAppContext(MainWebViewFragment.this), OpenFileByFormatActivity.class);
						startActivity(intent);
					} else if (fileMIME.toLowerCase().contains("text") || filetype.toLowerCase().equals("txt")) {
						if (!filename.contains(".")) {
							filename = filename + "." + filetype;
						}
						dispatchPair(MainWebViewFragment.this, filename, fBase64);
						setLastLoadedUrl(MainWebViewFragment.this, getScriptText(MainWebViewFragment.this)
								+ File.separator + filename);
						Intent intent = new Intent();
						intent.putExtra("path", getLastLoadedUrl(MainWebViewFragment.this));
						intent.putExtra("isShowWmv", waterStatus);
						intent.putExtra("isSecretPage", isLoadingPage);
						intent.setClass(getAppContext(MainWebViewFragment.this), SelranoMailWeb.class);
						startActivity(intent);

					}
				} catch (JSONException e) {
					e.printStackTrace();
					Logger.log(3, "dev2---jsonexception-->" + e.toString());
				}


			} else if (msg.what == 16) {
				Bundle bundle = msg.getData();
				JSONObject result = new JSONObject();
				String content = bundle.getString("value");
				String callbackId = "feedback_" + bundle.getString("methodName");

				try {
					if (content != null && !"".equals(content)) {
						result.put("value", new JSONObject(content));
						result.put("actionId", bundle.getString("methodName"));
						Logger.log(3, "dev2---SuperNotes------result to string===>" + result.toString());
						webView.loadUrl("javascript:" + callbackId + "(" + result.toString() + ")");
						Logger.log(3, "dev2---loadurl---javascript:feedback('" + result.toString() + "')");
					} else {
						result.put("actionId", bundle.getString("methodName"));
						webView.loadUrl("javascript:" + callbackId + "(" + result.toString() + ")");
						Logger.log(3, "dev2---content-" + content + " " + "loadurl---javascript:feedback('" + result.toString() + "')");
					}

				} catch (JSONException e) {
					try {
						result.put("actionId", bundle.getString("methodName"));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					webView.loadUrl("javascript:" + callbackId + "(" + result.toString() + ")");
					Logger.log(3, "dev2--content-" + content + "- " + "loadurl---javascript:feedback('" + result.toString() + "')");
					e.printStackTrace();
				}
			} else if (msg.what == 17) {
				Logger.log(3, "dev1======WebViewActivity===msg.what == 17   updateUIHandler");
				handleUpdateMessage(msg);
			} else if (msg.what == 18) {
				progressBar.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.VISIBLE);
			} else if (msg.what == 19) {
				Bundle data = msg.getData();
				setSourceType(MainWebViewFragment.this, data.getString("isshow"));
				setMessageType(MainWebViewFragment.this,
						data.getString("density"));
				if (getSourceType(MainWebViewFragment.this).equals("1")
						&& getTitleBar(MainWebViewFragment.this) == null) {
					if (((AppContext) AppContext.getAppContext()).isRunningForeground(
							getAppContext(MainWebViewFragment.this), getActivity().getClass().getName())) {
						setTitleBar(MainWebViewFragment.this, SelranoUtil.createWatermark(
								getAppContext(MainWebViewFragment.this),
								getMessageType(MainWebViewFragment.this)));
						SelranoUtil.addWindowView(getActivity()
										.getApplicationContext(),
								getTitleBar(MainWebViewFragment.this),
								getRootLayout(MainWebViewFragment.this));
						getPayLoader(MainWebViewFragment.this).startWatching();
					}
				} else if (getSourceType(MainWebViewFragment.this).equals("1")
						&& getTitleBar(MainWebViewFragment.this) != null) {

					if (((AppContext) AppContext.getAppContext()).isRunningForeground(
							getAppContext(MainWebViewFragment.this), getActivity().getClass().getName())) {
						SelranoUtil.removeWindowView(getActivity()
										.getApplicationContext(),
								getTitleBar(MainWebViewFragment.this),
								getRootLayout(MainWebViewFragment.this));
						setTitleBar(MainWebViewFragment.this, SelranoUtil.createWatermark(
								getAppContext(MainWebViewFragment.this),
								getMessageType(MainWebViewFragment.this)));
						SelranoUtil.addWindowView(getActivity()
										.getApplicationContext(),
								getTitleBar(MainWebViewFragment.this),
								getRootLayout(MainWebViewFragment.this));
					}
				}

				if ((getTitleBar(MainWebViewFragment.this) != null && !((AppContext) AppContext.getAppContext()).isRunningForeground(
						getAppContext(MainWebViewFragment.this), getActivity().getClass().getName()))
						|| getSourceType(MainWebViewFragment.this).equals("0")) {
					SelranoUtil.removeWindowView(getActivity()
							.getApplicationContext(), getTitleBar(MainWebViewFragment.this),
							getRootLayout(MainWebViewFragment.this));
					setTitleBar(MainWebViewFragment.this, null);
					getPayLoader(MainWebViewFragment.this).stopWatching();
				}
			} else if (msg.what == 20) {
				List formDataList;
				String formSummary, taskId, strMac, userMacAddr, privilegeStatus, operateLogInfos,
						isSigned, roomId;
				String obj_format = "";

				getHttpClient(MainWebViewFragment.this).showProgress(getResources()
						.getString(R.string.down_loading));
				Bundle data = msg.getData();
				strMac = data.getString("FileUrlList");
				formSummary = data.getString("FormSummary");
				taskId = data.getString("TaskId");
				userMacAddr = data.getString("UserMacAddr");
				privilegeStatus = data.getString("PrivilegeStatus");
				operateLogInfos = data.getString("OperateLogInfos");
				isSigned = data.getString("IsSigned");
				roomId = data.getString("RoomId");
				StringBuffer str = new StringBuffer();
				StringBuffer logInfos = new StringBuffer();
				// pdfFilePath
				if (strMac != null && strMac.equals("") == false) {
					str.append(strMac);
					obj_format = str.toString();
					str = new StringBuffer(obj_format);
					str.deleteCharAt(0);                //删除字符串第一个字符
					str.deleteCharAt(str.length() - 1);    //删除最后一个字符
				}
				// userLogList

				if (operateLogInfos != null && operateLogInfos != ""
						&& operateLogInfos.length() > 0) {
					logInfos.append(operateLogInfos);
					obj_format = logInfos.toString();
					logInfos = new StringBuffer(obj_format);
					logInfos.deleteCharAt(0);
					logInfos.deleteCharAt(logInfos.length() - 1);
				}
				StringBuffer firstBuffer = new StringBuffer();
				StringBuffer secondBuffer = new StringBuffer();
				final List formArrays = new ArrayList();
				final List formLogArrays = new ArrayList();
				for (char c : str.toString().toCharArray()) { //每一条数据是[aaa,aaaa,aaa,aaa...]
					firstBuffer.append(c);                   //直接把[]形成一条数据添加到Array中
					if (c == ']') {
						firstBuffer.deleteCharAt(0);
						firstBuffer.deleteCharAt(firstBuffer.length() - 1);
						formArrays.add(firstBuffer.toString());
						firstBuffer = new StringBuffer();
					}
				}

				for (char c : logInfos.toString().toCharArray()) {         //同上
					secondBuffer.append(c);
					if (c == ']') {
						secondBuffer.deleteCharAt(0);
						secondBuffer.deleteCharAt(secondBuffer.length() - 1);
						formLogArrays.add(secondBuffer.toString());
						secondBuffer = new StringBuffer();
					}
				}
				final Bundle mbundle = new Bundle();
				formDataList = formArrays;
				final ArrayList<String> pathArrayList = new ArrayList<String>();
				final ArrayList<String> fileNameList = new ArrayList<String>();
				final ArrayList<String> urlArrayList = new ArrayList<String>();
				final ArrayList<String> timestampList = new ArrayList<String>();
				final ArrayList<String> ticketsList = new ArrayList<String>();

				final ArrayList userList = new ArrayList();
				final ArrayList userNameList = new ArrayList();
				final ArrayList operateTypeList = new ArrayList();
				final ArrayList operateTimeList = new ArrayList();
				final ArrayList unknownList = new ArrayList();
				final List operateLogList = formLogArrays;
				final Handler downloadHandler = new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what == 1) {// 下载成功加载pdf
							final ArrayList<String> filePathList = new ArrayList<>();
							for (int i = 0; i < pathArrayList.size(); i++) {
								String pdfPath = AppContext.getAppContext().getFilesDir()
										.toString() + File.separator + ".SELRANO" + File.separator + fileNameList.get(i);
								filePathList.add(pdfPath);

								AesFileCryptor cilent = new AesFileCryptor();
								cilent.processFile(2, pathArrayList.get(
										i), pdfPath, "selrano");
							}

							if (downloadCount != formDataList.size()) {
								downloadCount++;
							} else {
								Intent intent = new Intent(getActivity(), MuPDFActivity.class);
								intent.putExtra("formSummary", formSummary);
								intent.putExtra("taskId", taskId);
								intent.putExtra("userMacAddr", userMacAddr);
								intent.putExtra("privilegeStatus", privilegeStatus);
								intent.putExtra("operateLogInfos", operateLogInfos);
								intent.putExtra("isSigned", isSigned);
								intent.putExtra("rooturl", getCardNumber(MainWebViewFragment.this));
								intent.putExtra("roomId", roomId);
								String userId = SelranoUtil.getLoginConfig(getAppContext(MainWebViewFragment.this)).getUserId();
								intent.putExtra("username", userId);
								String chineseName = VCardDao.getInstance(getAppContext(MainWebViewFragment.this)).getVCardInfo(StringUtil.normalizeJid(userId)).getName();
								intent.putExtra("firstName", chineseName);
								intent.setAction(Intent.ACTION_VIEW);
								Uri uri = Uri.parse(filePathList.get(0));
								intent.setData(uri);
								mbundle.putStringArrayList("paths", filePathList);
								mbundle.putStringArrayList("names", fileNameList);
								mbundle.putStringArrayList("weburls", urlArrayList);
								mbundle.putStringArrayList("times", timestampList);
								mbundle.putStringArrayList("tickets", ticketsList);
								mbundle.putStringArrayList("users", userList);
								mbundle.putStringArrayList("userNames", userNameList);
								mbundle.putStringArrayList("operateTypes", operateTypeList);
								mbundle.putStringArrayList("operateTimes", operateTimeList);
								mbundle.putStringArrayList("unknowns", unknownList);

								SharedPreferences fileSpInfo = getAppContext(MainWebViewFragment.this).getSharedPreferences("ceodoc", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = fileSpInfo.edit();
								for (int n = 0; n < timestampList.size(); n++) {
									editor.putString(fileNameList.get(n), timestampList.get(n));
								}
								editor.apply();
								intent.putExtra("bundle", mbundle);
								startActivityForResult(intent, 11071);
								downloadCount = 1;
								getHttpClient(MainWebViewFragment.this).dismissProgress();
							}

						} else {
							ToastHelper.show(getActivity(), "未完成", 0);
						}
					}
				};

				if (SystemUtil.isNetworkConnected(
						getAppContext(MainWebViewFragment.this))) {
					Thread downFileThread = new Thread(new Runnable() {

						@Override
						public void run() {
							for (String str : (List<String>) operateLogList) {
								StringBuffer buffer = new StringBuffer(str);
								if (buffer.charAt(0) == '[') {
									buffer.deleteCharAt(0);
								}
								String phone = buffer.substring(0, buffer.indexOf(","));
								buffer.delete(0, buffer.indexOf(",") + 1);
								String name = buffer.substring(0, buffer.indexOf(","));
								buffer.delete(0, buffer.indexOf(",") + 1);
								String type = buffer.substring(0, buffer.indexOf(","));
								buffer.delete(0, buffer.indexOf(",") + 1);
								String time = buffer.substring(0, buffer.indexOf(","));
								buffer.delete(0, buffer.indexOf(",") + 1);
								String key = buffer.substring(0, buffer.indexOf(","));
								String audioUrls = buffer.delete(0, buffer.indexOf(",") + 1).toString();

								userList.add(phone);
								userNameList.add(name);
								operateTypeList.add(type);
								operateTimeList.add(time);
								unknownList.add(key);

								StringBuffer audioBuffer = new StringBuffer(audioUrls);
								StringBuffer str00 = new StringBuffer();
								List operateWordList = new ArrayList<>();
								if (audioUrls != null && audioUrls.equals("") == false) {
									for (char c : audioBuffer.append(",").toString().toCharArray()) {
										str00.append(c);
										if (c == ',') {
											str00.deleteCharAt(str00.length() - 1);
											operateWordList.add(str00.toString());
											str00 = new StringBuffer();
										}
									}
								}

								for (int k = 0; k < operateWordList.size(); k++) {
									File audioDir = new File(AppConstant.recordStoragePath);
									File audioTaskDir = new File(AppConstant.recordStoragePath + taskId + "/");
									File audioPhoneDir = new File(AppConstant.recordStoragePath + taskId + "/" + phone + "/");
									File audioFile = new File(AppConstant.recordStoragePath + taskId + "/" + phone + "/" + (time.trim()) + File.separator);
									if (!audioDir.exists()) audioDir.mkdir();
									if (!audioTaskDir.exists()) audioTaskDir.mkdir();
									if (!audioPhoneDir.exists()) audioPhoneDir.mkdir();
									if (!audioFile.exists()) audioFile.mkdir();
									String stringAudio = "";
									StringBuffer audioSuf = new StringBuffer((String) operateWordList.get(0));
									if (audioSuf.length() > 0) {
										stringAudio = audioSuf.substring(audioSuf.lastIndexOf("."), audioSuf.length());
									}
									if (stringAudio != null && stringAudio.equals(".aac")) {
										FileUtil.downloadToFile((String) operateWordList.get(k),
												AppConstant.recordStoragePath + taskId + "/" + phone + "/" + (time.replace(":", "")) + File.separator,
												k + ".aac", null);
									} else {
										FileUtil.downloadToFile((String) operateWordList.get(k),
												AppConstant.recordStoragePath + taskId + "/" + phone + "/" + (time.replace(":", "")) + File.separator,
												k + ".mp3", null);
									}
								}
							}

							for (int j = 0; j < formDataList.size(); j++) {
								StringBuffer str1 = new StringBuffer((String) formDataList.get(j));
								if (str1.charAt(0) == '[') {        //判断第一个字符是否为[
									str1.deleteCharAt(0);
								}
								String url = str1.substring(0, str1.indexOf(","));
								str1.delete(0, str1.indexOf(",") + 1);
								String cipher = str1.substring(0, str1.indexOf(","));
								str1.delete(0, str1.indexOf(",") + 1);
								String tmStamp = str1.substring(0, str1.indexOf(","));
								String ticket = str1.delete(0, str1.indexOf(",") + 1).toString();

								urlArrayList.add(cipher);
								String pdfPath = AppConstant.storageRootPath + File.separator + ".SELRANO" + File.separator
										+ "downloadfile" + File.separator;

								pathArrayList.add(pdfPath + taskId + url + "(" + j + ")" + ".pdf");
								fileNameList.add(taskId + url + "(" + j + ")");
								timestampList.add(tmStamp);
								ticketsList.add(ticket);
								File file = new File(pdfPath + fileNameList.get(j) + ".pdf");
								SharedPreferences fileSpInfo = getAppContext(MainWebViewFragment.this).getSharedPreferences("ceodoc", Context.MODE_PRIVATE);
								String currentFileTime = fileSpInfo.getString(fileNameList.get(j), "");
								if (currentFileTime.equals(tmStamp) && file.exists()) {
									downloadHandler.sendEmptyMessage(1);
								} else {
									FileUtil.downloadSelranoFile(cipher,
											pdfPath,
											fileNameList.get(j) + ".pdf", downloadHandler);
								}
							}
						}
					});
					downFileThread.start();
				} else {
					ToastUtil.showToast(getResources()
							.getString(R.string.check_connection));
				}
			} else if (msg.what == 36) {
				WebStorage webStorage = WebStorage.getInstance();
				if (webStorage != null) {
					webStorage.deleteAllData();
				}
				try {
					android.webkit.WebStorage webStorage2 = android.webkit.WebStorage.getInstance();
					if (webStorage2 != null) {
						webStorage2.deleteAllData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				File webkitDir = new File(SelranoUtil.getDataDir(getAppContext(MainWebViewFragment.this)) + "/cache/");
				File appWebViewDir = new File(SelranoUtil.getDataDir(getAppContext(MainWebViewFragment.this)) + "/app_webview/Cache");
				clearDirectory(appWebViewDir);
				File appTBSDir = new File(SelranoUtil.getDataDir(getAppContext(MainWebViewFragment.this)) + "/app_x5webview/Cache");
				clearDirectory(appTBSDir);
				clearDirectory(webkitDir);
				webView.clearCache(true);
				if (Build.VERSION.SDK_INT >= 22) {
					CookieManager.getInstance().removeAllCookies(null);
					CookieManager.getInstance().flush();
				} else {
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.flush();
					cookieManager.removeAllCookies(null);
					cookieManager.removeSessionCookies(null);
					cookieManager.flush();
				}

				((AppContext) AppContext.getAppContext()).deleteWebCache();
				clearOldCache(getAppContext(MainWebViewFragment.this), 300);
			} else if (msg.what == 21) {
				progressBar.setVisibility(View.VISIBLE);
				Bundle bundle = msg.getData();
				setTokenValue(MainWebViewFragment.this, bundle.getString("ssid"));
				String password = bundle.getString("pwd");
				int type = bundle.getInt("type");
				int result = SystemUtil.connectWifi(getActivity()
								.getApplicationContext(),
						getTokenValue(MainWebViewFragment.this),
						password, type);
				showConnectionStatus(result);
			} else if (msg.what == 22) {
				String ssid = SystemUtil.getCurrentSsid(getActivity()
						.getApplicationContext());
				if (ssid != null) {
					if (ssid.equals("\"" + getTokenValue(MainWebViewFragment.this) + "\"")) {
						ToastUtil.showMessage(" 已连接到指定wifi--->" + getTokenValue(MainWebViewFragment.this));
					} else {
						ToastUtil.showMessage(" 已连接到非wifi--->" + ssid);
					}
				} else {
					ToastUtil.showMessage(" 连接wifi失败");
				}

			} else if (msg.what == 23) {
				String device_id = SelranoUtil.getLoginConfig(AppContext.getAppContext()).getDeviceId();
				String macaddress = getMacAddress2();
				String ip = getLocalIpAddress();
				String version = ((AppContext) AppContext.getAppContext()).getLocalApkInfor().getVersion();
				String device_version = android.os.Build.VERSION.RELEASE;
				String device_model = android.os.Build.MODEL;

				JSONObject rep = new JSONObject();
				try {
					rep.put("device_id", device_id);
					rep.put("mac", macaddress);
					rep.put("ip", ip);
					rep.put("version", version);
					rep.put("system", "android");
					rep.put("device_version", device_version);
					rep.put("device_model", device_model);
				} catch (Exception e) {
					e.printStackTrace();
				}

				JSONObject data = new JSONObject();
				try {
					data.put("actionId", "getDeviceInfo");
					data.put("value", rep);
				} catch (Exception e) {
					e.printStackTrace();
				}
				webView.loadUrl("javascript:feedback('" + data.toString() + "')");
			} else if (msg.what == 24) {
				Bundle params = msg.getData();
				boolean bRet = params.getBoolean("result");
				long nItemId = params.getLong("id", -1);
				String errorMsg = params.getString("message");

				JSONObject result = new JSONObject();
				JSONObject obj = new JSONObject();
				try {
					obj.put("result", bRet);
					obj.put("id", nItemId);
					obj.put("message", errorMsg);
					result.put("actionId", "addCalendarEvent");
					result.put("value", obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				webView.loadUrl("javascript:feedback('" + result.toString() + "')");
			} else if (msg.what == 25) {
				Bundle params = msg.getData();
				boolean bRet = params.getBoolean("result");
				String errorMsg = params.getString("message");

				JSONObject result = new JSONObject();
				JSONObject obj = new JSONObject();
				try {
					obj.put("result", bRet);
					obj.put("message", errorMsg);
					result.put("actionId", "addCalendarEvent");
					result.put("value", obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				webView.loadUrl("javascript:feedback('" + result.toString() + "')");
			} else if (msg.what == 1009) {
				webView.getSettings().setCacheMode(2);
				deleteExpiredFile(MainWebViewFragment.this, getActivity()
						.getCacheDir(), System.currentTimeMillis());
			} else if (msg.what == 10010) {
				webView.getSettings().setCacheMode(1);
			} else if (msg.what == 10011) {
				Intent intent = new Intent(getActivity(), SelranoMainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("item", msg.arg1);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (msg.what == 10013) {
				Intent intent = new Intent(
						getActivity(),
						SettingsLockActivity.class);
				startActivity(intent);
			} else if (msg.what == 10014) {
				boolean enable = SelranoUtil.loadUserSettings(getAppContext(MainWebViewFragment.this)).isScreenLockEnabled();
				int status = 0;
				if (enable) {
					status = 1;
				}
				JSONObject status_obj = new JSONObject();
				try {
					status_obj.put("status", String.valueOf(status));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				JSONObject result = new JSONObject();
				try {
					result.put("actionId", "getScreenLockStatus");
					result.put("value", status_obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				webView.loadUrl("javascript:feedback('" + result.toString() + "')");
			} else if (msg.what == 10015) {
				boolean isLogin = SelranoUtil.getLoginConfig(AppContext.getAppContext()).isLoggedIn();
				if (!isLogin) {
					LoginActivityBase.from_zsf = "zsf";
					new InitDataTask(getAppContext(MainWebViewFragment.this), SelranoUtil.getLoginConfig(AppContext.getAppContext())).execute();
					Intent intent_main = new Intent(
							getAppContext(MainWebViewFragment.this), SelranoMainActivity.class);
					startActivity(intent_main);
				} else {
					LoginActivityBase.from_zsf = "zsf";
					Intent intent = new Intent();
					intent.setClass(getActivity(), SplashActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from_zsf", "zsf");
					intent.putExtras(bundle);
					startActivity(intent);
				}
				getActivity().finish();
			} else if (msg.what == 10018) {
				String public_id = (String) msg.obj;

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(getActivity(),
						SubscribeDetailActivity.class);
				bundle.putString("sourcefrom", AppConstant.jsTypeName);
				bundle.putString("public_id", public_id.toLowerCase());
				intent.putExtras(bundle);
				getAppContext(MainWebViewFragment.this).startActivity(intent);
			} else if (msg.what == 10019) {
				JSONObject result = new JSONObject();
				JSONObject userObj = new JSONObject();
				try {
					String version = ((AppContext) AppContext.getAppContext())
							.getLocalApkInfor().getVersion();
					userObj.put("version", version);
					result.put("value", userObj);
					result.put("actionId", "getAppInfo");

					webView.loadUrl("javascript:feedback('" + result.toString() + "')");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 10020) {
				JSONObject result = new JSONObject();
				JSONObject userObj = new JSONObject();
				try {
					userObj.put("key", "YOUR_WS_KEY");
					result.put("value", userObj);
					result.put("actionId", "getWSKey");

					webView.loadUrl("javascript:feedback('" + result.toString() + "')");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 10021) {
				backButton.setVisibility(View.VISIBLE);
				backButton.setImageResource(R.drawable.title_button_back);
				handlePageFinished(MainWebViewFragment.this, webView, (String) msg.obj);
			} else if (msg.what == 10022) {
				handlePageFinished(MainWebViewFragment.this, webView, (String) msg.obj);
			} else if (msg.what == 10023) {
				IMConnection openfireService = NotifyService.remoteService;
				if (openfireService != null) {
					try {
						openfireService.logout();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				((AppContext) AppContext.getAppContext()).logout();
			} else if (msg.what == 10024) {
				Intent intent = new Intent();
				intent.setClass(getAppContext(MainWebViewFragment.this), SubscriptionPlatformActivity.class);
				startActivity(intent);
			} else if (msg.what == 10025) {  //检测网络状态
				ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
				JSONObject result = new JSONObject();
				JSONObject status_obj = new JSONObject();
				try {
					if (activeNetInfo != null) {
						if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
							status_obj.put("status", "2");
						} else if (activeNetInfo.getSubtype() == 3 || activeNetInfo.getSubtype() == 9) {
							status_obj.put("status", "1");
						}
					} else {
						status_obj.put("status", "0");
					}
					result.put("value", status_obj);
					result.put("actionId", "checkForNetwork");

					webView.loadUrl("javascript:feedback('" + result.toString() + "')");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 20003) {

				Logger.log(3, "dev1=====================getRoomMember=js>>20003");
				String roomID = (String) msg.obj;
				Logger.log(3, "dev1=====================getRoomMember=js>>roomID" + roomID);

				List<SortableItem> occupants = ConferenceDao.getInstance(getActivity()).getOccupants(roomID);
				if (occupants.size() == 0) {
					String remark = ContacterManager.getInstance(getAppContext(MainWebViewFragment.this)).getUser(roomID).getRemark();
					String name1 = ContacterManager.getInstance(getAppContext(MainWebViewFragment.this)).getUser(roomID).getName();
					String id = ContacterManager.getInstance(getAppContext(MainWebViewFragment.this)).getUser(roomID).getJid();
					String group = ContacterManager.getInstance(getAppContext(MainWebViewFragment.this)).getUser(roomID).getGroup();

					SortableItem item = new SortableItem();
					item.setRemark(remark);
					item.setName(name1);
					item.setJid(id);
					item.setGroup(group);
					occupants.add(item);
				}
				Logger.log(3, "dev1=====================getRoomMember=js>>occupants.size" + occupants.size());
				if (occupants.size() > 0) {
					Logger.log(3, "dev1=====================getRoomMember=js>>occupants.size()" + occupants.size());
					JSONArray jsonArray = new JSONArray();
					try {
						for (int i = 0; i < occupants.size(); i++) {
							try {
								JSONObject userObj = new JSONObject();
								if ((occupants.get(i).getStatus() != null) && (!occupants.get(i).getStatus().equals("離職")) && (!occupants.get(i).getStatus().equals("离职"))) {
									try {
										userObj.put("emp_no",
												StringUtil.getUserPart(occupants.get(i)
														.getJid()));
										String nickname = occupants.get(i).getName();
										// 把用户昵称里面的特殊字符去除再与js进行交互。
										if (nickname.contains("♠")) {
											nickname = nickname.substring(
													nickname.indexOf("♠") + 1);
										}
										userObj.put("emp_name", nickname);
										userObj.put("imgHead", occupants.get(i).getAvatar());
									} catch (Exception e) {
										e.printStackTrace();
									}
									jsonArray.put(userObj);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Logger.log(3, "dev1=====================getRoomMember=js>>selPeoplesStr" + "");
					String selPeoplesStr = "";
					try {
						JSONObject object = new JSONObject();
						try {
							object.put("value", jsonArray);
							object.put("actionId", "getRoomMember");
						} catch (Exception e) {
							e.printStackTrace();
						}
						selPeoplesStr = object.toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Logger.log(3, "dev1=====================getRoomMember=js>>selPeoplesStr" + selPeoplesStr);
					webView.loadUrl("javascript:feedback('" + selPeoplesStr + "')");
				}

			} else if (msg.what == 20005) {

				String content = (String) msg.obj;
				Logger.log(3, "WebViewActivity.updateUIHandler.msg.what = 20005:fileId = " + content);
				String feedbackdata = decodeParam(MainWebViewFragment.this, content);
				JSONObject result = new JSONObject();
				JSONObject userObj = new JSONObject();

				try {
					userObj.put("result", feedbackdata);
					result.put("value", userObj);
					result.put("actionId", "getFileFromId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Logger.log(3, "WebViewActivity.updateUIHandler.msg.what = 20005:feedbackdata :" + result.toString());
				webView.loadUrl("javascript:feedback('"
						+ result.toString() + "')");

			} else if (msg.what == 20006) {
				Intent intent = new Intent(getAppContext(MainWebViewFragment.this), CollectionFilesActivity.class);
				intent.putExtra("is_from_selrano_mail", true);
				startActivityForResult(intent, 20789);
			} else if (msg.what == 20007) {
				String path = (String) msg.obj;
				Logger.log(3, "WebViewActivity.updateUIHandler.msg.what = 20007:fileId = " + path);
				Intent intent = new Intent();
				intent.putExtra("isfrommail", true);
				intent.putExtra("isHideAction", true);
				intent.putExtra("completepath", path);
				intent.putExtra("type", path == null ? "" : path.substring(path.lastIndexOf(".") + 1, path.length()));
				intent.putExtra("title", path == null ? "" : path.substring(path.lastIndexOf("/") + 1, path.length()));
				intent.putExtra("isAES", false);
				intent.putExtra("isShowWmv", 0);
				intent.putExtra("url", "");
				intent.putExtra("isSecretPage", false);
				intent.setClass(getAppContext(MainWebViewFragment.this), OpenFileByFormatActivity.class);
				startActivity(intent);
			} else if (msg.what == 20008) {
				Intent intent = new Intent(getAppContext(MainWebViewFragment.this), CollectionActivity.class);
				intent.putExtra("fromactivity", "WebViewActivity");
				startActivityForResult(intent, 20790);
			} else if (msg.what == 20009) {
				Bundle param = msg.getData();
				String domainUrl = param.getString("domainUrl");
				String needFace = param.getString("needFace");
				Intent intent = new Intent();
				intent.putExtra("domainUrl", domainUrl);
				intent.putExtra("needFace", needFace);
				intent.setClass(getAppContext(MainWebViewFragment.this), CardMapActivity.class);
				startActivity(intent);
			} else if (msg.what == 20123) {
				Logger.log(3, "dev1=========CivetJavaScript============openAPP=js>>==20123==");
				Bundle param = msg.getData();
				String androidPackageName = param.getString("androidPackageName");
				String andriodDownloadURL = param.getString("download_android");
				String androidMarketDownLoadUrl = param.getString("download_androidMarket");
				WebViewActivity.downloadOrOpenApp(getAppContext(MainWebViewFragment.this), androidPackageName,
						andriodDownloadURL, androidMarketDownLoadUrl);

			}
		}
	};
}
