package com.raltarel.civetphone.app.fragment.main;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.PostWordPictureActivity;
import com.raltarel.civetphone.app.ui.RepeatMessageHasSearchActivity;
import com.raltarel.view.widget.SelranoWebView;
import com.raltarel.view.widget.ToastUtil;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.tencent.smtt.sdk.WebSettings;

import selrano.config.AppConstant;
import app.dialog.DialogHelper;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import log.Logger;
import app.message.AdvertisementMsg;
import app.model2.ChatRecord;
import model.PageInfo;
import app.store.CollectDao;
import tracking.ClickTracer;
import util.AccountManager;
import util.DateUtil;
import app.util.ImageLoader;
import util.StringUtil;
import app.webbridge.SelranoFragmentJavascript;

/**
 * Web page tab. It hosts a SelranoWebView with a text-size slider, a popup action menu (refresh,
 * collect, forward, share, copy link, open in browser, adjust text, delete) and Baidu location
 * setup.
 */
public class MainWebViewFragment extends MainBaseFragment {
    public ActionReceiver actionReceiver;
    public Button commitButton;
    public ImageButton backButton;
    public TextView closeTextView;
    public TextView rightTextView;
    public DialogHelper dialogHelper;
    public BaiduLocationListener locationListener;
    public String loadUrl;
    public String pageTitle;
    public LinearLayout bottomLayout;
    public ImageView emptyImageView;
    public TextView topTextView;
    public TextView downTextView;
    public TextView titleTextView;
    public FusedLocationProviderClient fusedLocationClient;
    public int pageIndex;
    public PopupMenu popupMenu;
    public View rootView;
    public PageInfo pageInfo;
    public GlobalLayoutListener layoutListener;
    public ProgressBar progressBar;
    public SelranoWebView webView;
    public ImageButton backButton3;
    public MenuItem.OnMenuItemClickListener menuClickListener;
    public AdvertisementMsg advBean;
    public RelativeLayout contentLayout;
    public ViewGroup containerView;
    public Context context;
    public Button actionButton2;
    public RelativeLayout contentLayout2;
    public SeekBar seekBar;
    public LocationClient baiduLocationClient;
    public SelranoFragmentJavascript fragmentJavascript;
    public Button closeButton;
    public Button collectButton;
    public boolean isPaused = false;
    public int mode = 0;
    public ChatRecord collectInfo = null;
    public String pendingUrl2 = null;
    public String appCenterUrl2 = null;
    public String baseUrl3 = "";
    public String oauthPath = "Open/oauth";
    public boolean payEnabled = false;
    public boolean paying = false;
    public String inputText = "";
    public String inputUrl = "";
    public String inputId = "";
    public Button[] menuButtons = new Button[10];
    public TextView[] infoTextViews = new TextView[6];
    public boolean hasLoaded = false;
    public Handler handler;

    public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {}
    }

    @SuppressLint("NewApi")
	public void initViews() {
		titleTextView = (TextView) rootView.findViewById(R.id.ivTitleName);
		bottomLayout = (LinearLayout) rootView.findViewById(R.id.empty_show);
		emptyImageView = (ImageView) rootView.findViewById(R.id.empty_image);
		topTextView = (TextView) rootView.findViewById(R.id.thost_top);
		downTextView = (TextView) rootView.findViewById(R.id.thost_down);
		contentLayout = (RelativeLayout) rootView.findViewById(R.id.main_head);
		contentLayout.setVisibility(View.GONE);
		ImageLoader.loadOriginalSize(R.drawable.unlink_empty, emptyImageView, context);
		topTextView.setText(getResources().getString(R.string.webiew_empty_prompt));
		downTextView.setText("");

		progressBar = (ProgressBar) rootView.findViewById(R.id.webView_pro);

		initWebView();

		// Captured once; the slider listener below changes the zoom on this same settings object.
		final WebSettings settings = webView.getSettings();

        layoutListener = new GlobalLayoutListener();

		actionButton2 = (Button)rootView.findViewById(R.id.goods_raffle_btn);
		actionButton2.setOnClickListener(drawClickListener);
		actionButton2.setVisibility(View.GONE);

		final RelativeLayout actionBar = (RelativeLayout)rootView.findViewById(R.id.raffle_bottom_layout);
		contentLayout2 = (RelativeLayout) rootView.findViewById(R.id.text_size_layout);
		seekBar = (SeekBar) rootView.findViewById(R.id.rangebar2);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The four slider steps map to text zoom percentages: 0→90, 1→100, 2→110, 3→120.
				// For example, step 2 shows text at 110%. Any other progress value leaves the zoom
				// unchanged.
				if(progress == 0){
					settings.setTextZoom(90);
				}else if(progress == 1){
					settings.setTextZoom(100);
				}else if(progress == 2){	
					settings.setTextZoom(110);
				}else if(progress == 3){
					settings.setTextZoom(120);
				}
			}
		});
		
		// Consumes every touch on the text-size panel, so touches on it do not reach the page
		// behind and do not trigger the WebView listener that hides the panel.
		contentLayout2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		//点击WebView时隐藏字号拉条
		webView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// On ACTION_DOWN at the very top, the page is moved to one pixel, so scrollY
					// is never 0 when a gesture starts. Returning false below still lets the
					// WebView handle the touch.
					if (v.getScrollY() <= 0) {
	                    v.scrollTo(0,1);
	                }
					break;

				default:
					break;
				}
				// Every touch event on the page hides the text-size panel, not only a tap.
				getProgressLayout(MainWebViewFragment.this).setVisibility(View.GONE);
			
				return false;
			}
		});

		backButton3 = (ImageButton) rootView.findViewById(R.id.actionbar_menu);
		// The menu button is shown but disabled at first, so it takes no clicks until something
		// enables it.
		backButton3.setVisibility(View.VISIBLE);
		backButton3.setEnabled(false);
		// The popup is built once here and reused on every click, so items removed in the click
		// handler stay removed for the life of this view.
		popupMenu = new PopupMenu(context, backButton3);

		Logger.log(3, "amy menu--inflate checkmenu   mode=" + mode);
		// mode takes priority over advBean. A non-zero mode picks the collect menu even when an
		// advertisement is set. Otherwise an advertisement gets its own menu, and plain links get
		// the link menu.
		if (mode != 0) {
			popupMenu.getMenuInflater().inflate(R.menu.announ_collect, popupMenu.getMenu());
		} else if (advBean != null) {
			Logger.log(3, "amy menu--inflate checkmenu   advbean   advBean = " + advBean);
			popupMenu.getMenuInflater().inflate(R.menu.announ_menu, popupMenu.getMenu());
		} else {
			Logger.log(3, "amy menu--inflate checkmenu   advbean   advBean = " + "null !!");
			popupMenu.getMenuInflater().inflate(R.menu.link_msg_menu, popupMenu.getMenu());
		}

		backButton3.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				ClickTracer.trackClick(v);
				// trackEnd runs in finally, so every trackClick is paired even if building or
				// showing the menu throws.
				try {

                    if(getPaused(MainWebViewFragment.this)){
                        getPopupMenu(MainWebViewFragment.this).getMenu().removeItem(R.id.menu_send_contacter);
                        getPopupMenu(MainWebViewFragment.this).getMenu().removeItem(R.id.menu_share_friend);
                        getPopupMenu(MainWebViewFragment.this).getMenu().removeItem(R.id.menu_collect);
                    }

                    // Removing an id the menu no longer holds has no effect, so this check may
                    // overlap the one above. This one also drops copy link and open in browser.
                    if(isMenuShown(MainWebViewFragment.this)){
                        getPopupMenu(MainWebViewFragment.this).getMenu().removeItem(R.id.menu_send_contacter);
                        getPopupMenu(MainWebViewFragment.this).getMenu().removeItem(R.id.menu_share_friend);
                        getPopupMenu(MainWebViewFragment.this).getMenu().removeItem(R.id.menu_collect);
                        getPopupMenu(MainWebViewFragment.this).getMenu().removeItem(R.id.menu_copy_link);
                        getPopupMenu(MainWebViewFragment.this).getMenu().removeItem(R.id.menu_open_browser);
                    }
                    if(getLoadCount(MainWebViewFragment.this) == 0){
                        getFileChooser(MainWebViewFragment.this);
                    }

                    // 通过反射强制显示菜单图标
                    try {
                        // Looks up PopupMenu's private "mPopup" helper and calls its
                        // setForceShowIcon(true) so item icons are drawn. If the field or method
                        // is absent, the exception is printed and the menu still opens, just
                        // without icons.
                        Field[] fields = getPopupMenu(MainWebViewFragment.this).getClass().getDeclaredFields();
                        for (Field field : fields) {
                            if ("mPopup".equals(field.getName())) {
                                field.setAccessible(true);
                                Object menuPopupHelper = field.get(getPopupMenu(MainWebViewFragment.this));
                                Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                                Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                                setForceIcons.invoke(menuPopupHelper, true);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The listener is replaced on each click, and every branch returns false.
                    getPopupMenu(MainWebViewFragment.this).setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.menu_refresh_browser:

                                    // A refresh request while a page is still loading is ignored.
                                    if (isLoading(MainWebViewFragment.this)) {
                                        return false;
                                    }
                                    // The progress bar stays hidden only for the selrano_news
                                    // account.
                                    if (getUserName(MainWebViewFragment.this) != null && !"".equals(getUserName(MainWebViewFragment.this)) && getUserName(MainWebViewFragment.this).equals("selrano_news")) {
                                        progressBar.setVisibility(View.GONE);
                                    } else {
                                        progressBar.setVisibility(View.VISIBLE);
                                    }
                                    // Before the reload, the payment flags go back to enabled and
                                    // not paying. The paused flag is cleared after the load is
                                    // issued.
                                    setPayEnabled(MainWebViewFragment.this, true);
                                    setPaying(MainWebViewFragment.this, false);

                                    loadUrlWithReferer(webView, getCardNumber(MainWebViewFragment.this));
                                    setPaused(MainWebViewFragment.this, false);
                                    break;

                                case R.id.menu_collect:
                                    ChatRecord chatRecord = new ChatRecord();
                                    String sUserName = AccountManager.getAccount(AppContext.getAppContext()).getUserName();
                                    String senderJid = StringUtil.addDomain(sUserName, AppConstant.xmppServerName);

                                    // When either value is unset, the sender's JID is used for the
                                    // pending URL and the current timestamp for the base URL. The
                                    // id and hash below are then built from these values.
                                    if (getPendingUrl(MainWebViewFragment.this) == null) {
                                        setPendingUrl(MainWebViewFragment.this, senderJid);
                                    }

                                    if (getBaseUrl2(MainWebViewFragment.this) == null) {
                                        setBaseUrl(MainWebViewFragment.this, DateUtil.currentTimestamp());
                                    }
                                    if (getInputNumber(MainWebViewFragment.this).equals("Weather")) {
                                        getFileChooser(MainWebViewFragment.this).setTitle(getResources().getString(R.string.more_weather));
                                    } else if (getInputNumber(MainWebViewFragment.this).equals("Zodiac")) {
                                        getFileChooser(MainWebViewFragment.this).setTitle(getResources().getString(R.string.more_zodiac));
                                    }

                                    String link = getDataHelper().getLink();
                                    if (!StringUtil.isBlank(link) && link.startsWith("file:///android_asset/")) {
                                        link = "file://" + link.replace("file:///android_asset/", "");
                                    }
                                    getDataHelper().setLink(link);

                                    String content = getDataHelper().getContent();
                                    chatRecord.setCode(getPendingUrl(MainWebViewFragment.this));
                                    if (StringUtil.hasValue(getInputAmount(MainWebViewFragment.this))) {
                                        chatRecord.setExtra(getInputAmount(MainWebViewFragment.this));
                                    }
                                    chatRecord.setKey(content);
                                    // Built from pendingUrl plus baseUrl together with the sender
                                    // JID, so the same inputs always give the same hash.
                                    String chatRecordHash = StringUtil.uuidFromStrings(getPendingUrl(MainWebViewFragment.this) + getBaseUrl2(MainWebViewFragment.this), senderJid);
                                    chatRecord.setId(getBaseUrl2(MainWebViewFragment.this));
                                    chatRecord.setHash(chatRecordHash);
                                    chatRecord.setFlags(3);

                                    long value = CollectDao.getInstance(getAppContext(MainWebViewFragment.this)).insertCollect(chatRecord, 0);
                                    // A positive result resets state and shows the saved toast. 0
                                    // means the item was already collected. A negative result
                                    // shows nothing.
                                    if (value > 0) {
                                        resetState();
                                        ToastUtil.showToast(getResources().getString(R.string.msg_saved));

                                    } else if (value == 0) {//收藏重复
                                        ToastUtil.showToast(getResources().getString(R.string.msg_has_saved));
                                    }
                                    break;
                                case R.id.menu_send_contacter:
                                    Intent intent = new Intent(getAppContext(MainWebViewFragment.this),RepeatMessageHasSearchActivity.class);
                                    // Same asset-link rewrite as for collecting. The forwarded
                                    // message is the data helper's content, read after the link is
                                    // stored back.
                                    String copylink = getDataHelper().getLink();
                                    if (!StringUtil.isBlank(copylink) && copylink.startsWith("file:///android_asset/")) {
                                        copylink = "file://" + copylink.replace("file:///android_asset/", "");
                                    }
                                    getDataHelper().setLink(copylink);

                                    ArrayList<String> forwardList = new ArrayList<String>();
                                    forwardList.add(getDataHelper().getContent());
                                    intent.putStringArrayListExtra("forwardMsgList", forwardList);
                                    startActivityForResult(intent, 111);
                                    break;

                                case R.id.menu_share_friend:
                                    Intent intent1 = new Intent();
                                    intent1.setClass(getAppContext(MainWebViewFragment.this),PostWordPictureActivity.class);
                                    // Same asset-link rewrite. The shared message is the helper's
                                    // content, passed with mode 1.
                                    String link1 = getDataHelper().getLink();
                                    if (!StringUtil.isBlank(link1) && link1.startsWith("file:///android_asset/")) {
                                        link1 = "file://" + link1.replace("file:///android_asset/", "");
                                    }
                                    getDataHelper().setLink(link1);
                                    intent1.putExtra("message", getDataHelper().getContent());
                                    intent1.putExtra("mode", 1);
                                    startActivityForResult(intent1, 196);
                                    break;
                                case R.id.menu_copy_link:

                                    // Only the copied text is rewritten here; neither the WebView
                                    // URL nor the data helper is changed.
                                    ClipboardManager cm = (ClipboardManager) getAppContext(MainWebViewFragment.this).getSystemService(Context.CLIPBOARD_SERVICE);
                                    String copyLink = webView.getUrl();
                                    if (!StringUtil.isBlank(copyLink) && copyLink.startsWith("file:///android_asset/")) {
                                        copyLink = "file://" + copyLink.replace("file:///android_asset/", "");
                                    }
                                    cm.setText(copyLink);
                                    break;

                                case R.id.menu_open_browser:
                                    if (!StringUtil.isBlank(webView.getUrl()) && webView.getUrl().toLowerCase().startsWith("file://")) {
                                        break;
                                    }
                                    // Any failure to parse or launch, such as no app handling the
                                    // URI, ends in the no-app error toast.
                                    try {
                                        Intent intent2 = new Intent(Intent.ACTION_VIEW);
                                        Uri content_url = Uri.parse(webView.getUrl());
                                        Logger.log(3,"cody ::: uri " +content_url);
                                        intent2.setData(content_url);
                                        startActivity(intent2);
                                    } catch (Exception e) {
                                        ToastUtil.showError(getResources().getString(R.string.no_use_app));
                                    }
                                    break;
                                case R.id.menu_adjust_word:
                                    getProgressLayout(MainWebViewFragment.this).setVisibility(View.VISIBLE);
                                    break;

                                case R.id.menu_delete:
                                    Logger.log(3,"ben ---- menu_delete");
                                    // Hands the collected record back to the caller with result
                                    // code 1, then closes the host activity.
                                    Intent data = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("collectInfo", getUserBean(MainWebViewFragment.this));
                                    data.putExtras(bundle);
                                    getActivity().setResult(1, data);
                                    getActivity().finish();
                                    break;

                                default:
                                    break;
                            }
                            return false;
                        }
                    });
                    getPopupMenu(MainWebViewFragment.this).show();
				} finally {
					ClickTracer.trackEnd();
				}
			}
		});
	}

    /**
     * Creates the client and the listener only when they are missing, then registers the listener.
     * The fragment must be attached, because getActivity() is dereferenced. The application
     * context keeps the client from holding on to the activity.
     */
    public void startLocation() throws Exception {
		if (baiduLocationClient == null)
			baiduLocationClient = new LocationClient(getActivity().getApplicationContext());
		
		if (locationListener == null)
			locationListener = new BaiduLocationListener();
		
		baiduLocationClient.registerLocationListener(locationListener);
	}

	/**
	 * Requires startLocation() to have created baiduLocationClient first; otherwise this throws
	 * NullPointerException.
	 */
	public final void configureLocationClient() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度，默认值gcj02
		option.setScanSpan(0);
		option.setIsNeedAddress(false);
		option.setOpenGps(true);
		// 5 * 60 * 1000 = 300000 ms, which is five minutes.
		option.setWifiCacheTimeOut(5 * 60 * 1000);
		option.setLocationNotify(false);
		option.setIsNeedLocationDescribe(false);
		option.setIsNeedLocationPoiList(false);
		option.setIgnoreKillProcess(true);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		baiduLocationClient.setLocOption(option);
	}

}
