/*
 * Builds the "more" tab of the main screen: a header with the signed-in user's avatar, nickname
 * and a two-part organization line, and a list of entries that each record a click event and then
 * open a page, a dialog or a web view. The header is filled from the VCardDao record for the login
 * jid, once in initViews and again in refreshData on every resume, so jid and vCard are state
 * shared with the large-avatar click. The help entry runs queryContact on a worker thread, which
 * checks the SubscribeManager cache before asking BookingGateway, and then posts a code to
 * messageHandler.
 */
package com.raltarel.civetphone.app.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.AboutSelranoActivity;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.CollectionActivity;
import com.raltarel.civetphone.app.ui.PicturesViewActivity;
import com.raltarel.civetphone.app.ui.SettingsAccountActivity;
import com.raltarel.civetphone.app.ui.SettingsCommonActivity;
import com.raltarel.civetphone.app.ui.SettingsNoticeActivity;
import com.raltarel.civetphone.app.ui.SettingsPersonalInfoActivity;
import com.raltarel.civetphone.app.ui.SettingsSecretActivity;
import com.raltarel.civetphone.app.ui.WebViewActivity;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.QrCodeDialog;
import com.raltarel.view.widget.TokenDialog;
import app.util.ToastUtil;

import app.store.SubscribeManager;
import app.store.VCardDao;

import org.apache.commons.lang.StringUtils;

import app.model2.SubscribeMainBean;

import app.api.DefaultResultListener;

import api.bridge.BookingGateway;

import selrano.config.AppConstant;

import logging.Logger;

import trace.ClickTracker;

import util.StringUtil;
import app.util.SelranoUtil;
import app.util.SystemUtil;
import app.util.UserResolver;
import app.util.ImageUtils;

/**
 * Overrides refreshData from MainBaseFragment, so the header can be reloaded both from onResume
 * and from outside when the tab is shown.
 */
public class NewMoreFragment extends MainBaseFragment {
	public ImageView largeHeadView;
	/**
	 * Bound to the looper of the thread that constructs the fragment; the help worker thread posts
	 * its result here so the activity start and the toast run there and not on the worker. Code 1
	 * means the public account exists, either cached or just fetched; code 3 means there is no
	 * network.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages can arrive after the fragment is detached, when getContext() is null and
			// both branches below would fail on it.
			if (getContext() == null) {
				return;
			}
			switch (msg.what) {
				case 1:
					// 跳转到ChatActivity
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The chat target is the fixed account name joined to the login domain by
					// StringUtil.addDomain.
					bundle.putString("to", StringUtil.addDomain("public_icivet",
							SelranoUtil.getLoginConfig(getContext()).getDomain()));
					bundle.putString("sourcefrom", AppConstant.normalTypeName);
					intent.putExtras(bundle);
					intent.setClass(getContext(), ChatActivity.class);
					startActivity(intent);
					break;
                case 3:                    
                    ToastUtil.show(getContext().getResources().getString(R.string.uncheck_update));
                    break;
			}
		}
	};

	public LinearLayout dynamicTokenLayout;      //动态令牌
	public LinearLayout electronicCardLayout;    //电子名片
	public RelativeLayout personalFileLayout;    //个人信息
	public RelativeLayout accountSafeLayout;     //帐号与安全
	public RelativeLayout privateSettingLayout;  //私密设置
	public RelativeLayout settingLayout;         //通用
	public RelativeLayout notificationSettingLayout;  //消息通知
	public RelativeLayout aboutLayout;                //关于
	public RelativeLayout collectionLayout;           //我的收藏
	public RelativeLayout helpLayout;                 //帮助与反馈

	public ImageView headView;
	public TextView usernameView;
	public TextView birthdayView;
	public TextView signatureView;

	public LinearLayout personalInfoLayout;

	/**
	 * Login jid with the default domain added; rewritten by initViews and refreshData, and filled
	 * on demand by the large-avatar click if it is still null.
	 */
	public String jid;
	/**
	 * Stays null when VCardDao has no record for jid; every reader checks for that before use.
	 */
	public VCardInfo vCard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_more_new2, container, false);
		// Must run before refreshData, which onResume calls, because it assigns headView,
		// usernameView, birthdayView, signatureView and personalInfoLayout, which refreshData
		// writes to.
		initViews(view);

		((LinearLayout)view.findViewById(R.id.more_blur_temp_layout)).setVisibility(View.VISIBLE);
		view.findViewById(R.id.more_blur_bottom_empty).setVisibility(View.VISIBLE);
		// Reserve the status bar height in code.
		View statusBar = view.findViewById(R.id.statusBarView);
		ViewGroup.LayoutParams sbLp = statusBar.getLayoutParams();
		// Sizes the spacer view to the device status bar height so the content starts below it;
		// the params object is changed in place before the first layout pass.
		sbLp.height = UserResolver.getStatusBarHeight(getContext());

		((LinearLayout) view.findViewById(R.id.personal_qrcode)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each entry pairs onClickEnter with onClickExit in a finally block, so the
				// tracker is closed even if the action throws.
				ClickTracker.onClickEnter(v);
				try {
					Logger.log(Log.DEBUG, "dev001-----umeng-----P5_MyQRCode----");
					recordEvent("P5_MyQRCode");
					new QrCodeDialog(getActivity(), "NewMoreFragment").show();
				} finally {
					ClickTracker.onClickExit();
				}
			}
		});

		dynamicTokenLayout = (LinearLayout) view.findViewById(R.id.dynamic_token);
		dynamicTokenLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracker.onClickEnter(v);
				try {
					Logger.log(Log.DEBUG, "dev001-----umeng------P5_Token-------");
					recordEvent("P5_Token");
					TokenDialog dialog = new TokenDialog(getActivity());
					dialog.show();
				} finally {
					ClickTracker.onClickExit();
				}
			}
		});

		electronicCardLayout = (LinearLayout) view.findViewById(R.id.personnalinfo_electroniccard);
		electronicCardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracker.onClickEnter(v);
				try {
					Logger.log(Log.DEBUG, "dev001-----umeng------P5_MyCard-------");
					recordEvent("P5_MyCard");

					Intent intent = new Intent();
					intent.setClass(AppContext.getAppContext(), WebViewActivity.class);
					// Reads the per-user preferences file named by SelranoUtil.userPrefsName
					// through the application context, not the activity.
					SharedPreferences prefs = AppContext.getAppContext().getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE);
					// A card URL stored under ecardurl wins; the second entry of
					// MainTabConfig.menuUrls is used when none is stored.
					intent.putExtra("url.key", prefs.getString("ecardurl", MainTabConfig.menuUrls[1]));
					startActivity(intent);
				} finally {
					ClickTracker.onClickExit();
				}
			}
		});

		personalFileLayout = (RelativeLayout) view.findViewById(R.id.personal_file);
		personalFileLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClickTracker.onClickEnter(v);
				try {
					Logger.log(Log.DEBUG, "dev001---umeng--P5_Personal------------");
					recordEvent("P5_Personal");
					Bundle bundle = new Bundle();
					// The settings entries all pass an empty Bundle to openPage, so the target
					// page gets no extras from here.
					openPage(SettingsPersonalInfoActivity.class, bundle);
				} finally {
					ClickTracker.onClickExit();
				}

			}
		});
		accountSafeLayout = (RelativeLayout) view.findViewById(R.id.account_safe);
		accountSafeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClickTracker.onClickEnter(v);
				try {
					Logger.log(Log.DEBUG, "dev001---umeng--P5_AccountSafty------------");
					recordEvent("P5_AccountSafty");
					Bundle bundle = new Bundle();
					openPage(SettingsAccountActivity.class,bundle);
				} finally {
					ClickTracker.onClickExit();
				}
			}
		});
		privateSettingLayout = (RelativeLayout) view.findViewById(R.id.private_setting);
		privateSettingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClickTracker.onClickEnter(v);
				try {
					Logger.log(Log.DEBUG, "dev001---umeng--P5_PrivacySettings------------");
					recordEvent("P5_PrivacySettings");
					Bundle bundle = new Bundle();
					openPage(SettingsSecretActivity.class,bundle);
				} finally {
					ClickTracker.onClickExit();
				}
			}
		});

		settingLayout = (RelativeLayout) view.findViewById(R.id.setting);
		settingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClickTracker.onClickEnter(v);
				try {
					Logger.log(Log.DEBUG, "dev001---umeng--P5_Settings------------");
					recordEvent("P5_Settings");
					Bundle bundle = new Bundle();
					openPage(SettingsCommonActivity.class,bundle);
				} finally {
					ClickTracker.onClickExit();
				}
			}
		});

		notificationSettingLayout = (RelativeLayout) view.findViewById(R.id.notification_setting);
		notificationSettingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClickTracker.onClickEnter(v);
				try {
					Logger.log(Log.DEBUG, "dev001---umeng--P5_NoticeSettings------------");
					recordEvent("P5_NoticeSettings");
					Bundle bundle = new Bundle();
					openPage(SettingsNoticeActivity.class, bundle);
				} finally {
					ClickTracker.onClickExit();
				}
			}
		});

		aboutLayout = (RelativeLayout) view.findViewById(R.id.about);
		aboutLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClickTracker.onClickEnter(v);
				try {
					Logger.log(Log.DEBUG, "dev001---umeng--P5_About------------");
					recordEvent("P5_About");
					Bundle bundle = new Bundle();
					openPage(AboutSelranoActivity.class, bundle);
				} finally {
					ClickTracker.onClickExit();
				}
			}
		});

		collectionLayout = (RelativeLayout) view.findViewById(R.id.my_collection);
		collectionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClickTracker.onClickEnter(view);
				try {
					Logger.log(Log.DEBUG, "dev001---umeng--P5_Favorite------------");
					recordEvent("P5_Favorite");
					Bundle bundle = new Bundle();
					openPage(CollectionActivity.class, bundle);
				} finally {
					ClickTracker.onClickExit();
				}
			}
		});

		//帮助与反馈
		helpLayout = (RelativeLayout) view.findViewById(R.id.help_and_reply);
		helpLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClickTracker.onClickEnter(view);
				try {
					Logger.log(Log.DEBUG, "dev001---umeng--P5_Help------------");
					recordEvent("P5_Help");

					// The lookup may do network I/O, so it runs on a new thread and hands its code
					// to messageHandler instead of touching views.
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (SystemUtil.isNetworkConnected(getContext())) {
								// Stays -1 if queryContact throws, so an exception is posted the
								// same way as an empty server answer.
								int res = -1;
								try {
									// 查询接口
									res = queryContact(getContext(), "icivet");
								} catch (Exception e) {
									e.printStackTrace();
								}
								messageHandler.sendEmptyMessage(res);
							} else {
								// Code 3 is the offline case, which the handler turns into a
								// toast.
								messageHandler.sendEmptyMessage(3);
							}
						}
					}).start();
				} finally {
					ClickTracker.onClickExit();
				}
			}
		});

		//大头像展示
		largeHeadView = (ImageView) view.findViewById(R.id.head_view2);
		largeHeadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracker.onClickEnter(v);
				try {
					Intent intent = new Intent(getContext(), PicturesViewActivity.class);
					// Fills jid and vCard only if they are still null; when no card is found the
					// click opens nothing.
					if (jid == null) {
						jid = StringUtil.addDefaultDomain(SelranoUtil.getLoginConfig(getContext()).getJid());
					}
					intent.putExtra("JID", jid);
					if (vCard == null) {
						vCard = VCardDao.getInstance(getContext()).getVCardInfo(jid);
					}
					if (vCard != null) {
						intent.putExtra("vcard", vCard);
						startActivity(intent);
					}
				} finally {
					ClickTracker.onClickExit();
				}
			}
		});
		return view;
    }

    @Override
	public void onResume() {
		super.onResume();
		refreshData();
	}

	@Override
	public void refreshData() {
		// the main screen shows the tab before the views are made when it opens on it
		if (getView() == null) {
			return;
		}
		// Re-read on every resume and when the main screen shows the tab, so edits made in the
		// settings pages and the card a sign-in stores after the tab was made appear.
		jid = StringUtil.addDefaultDomain(SelranoUtil.getLoginConfig(AppContext.getAppContext()).getJid());
		vCard = VCardDao.getInstance(AppContext.getAppContext()).getVCardInfo(jid);
		// The placeholder is set first so a missing card leaves the default image instead of an
		// avatar loaded earlier.
		headView.setImageResource(R.drawable.icivet_accommodation);
		if (vCard != null) {
			ImageUtils.loadAvatarForFragment(this, vCard.getHeadType(), headView, R.drawable.pin_person_nophoto_74);
		}
		if (vCard != null && vCard.getNickname() != null) {
			usernameView.setText(vCard.getNickname());
		}
		// The organization line is shown only for a non-empty name; otherwise the whole block is
		// hidden rather than left with old text.
		if (vCard != null && vCard.getOrganizationUnitName() != null && !vCard.getOrganizationUnitName().isEmpty()) {
			personalInfoLayout.setVisibility(View.VISIBLE);
			// The name splits at its first dash: "Sales-East" shows "Sales" and "East"; with no
			// dash the first view gets the whole name and the second an empty string.
			birthdayView.setText(StringUtils.substringBefore(vCard.getOrganizationUnitName(), "-"));
			signatureView.setText(StringUtils.substringAfter(vCard.getOrganizationUnitName(), "-"));
		} else {
			personalInfoLayout.setVisibility(View.GONE);
		}
	}

	public void initViews(View view) {

		// The same lookup as in refreshData, so the header already has data when the view is first
		// returned.
		jid = StringUtil.addDefaultDomain(SelranoUtil.getLoginConfig(AppContext.getAppContext()).getJid());
		vCard = VCardDao.getInstance(AppContext.getAppContext()).getVCardInfo(jid);

		headView = (ImageView) view.findViewById(R.id.head_view);
		headView.setImageResource(R.drawable.icivet_accommodation);
		if(vCard != null)
		ImageUtils.loadAvatarForFragment(this, vCard.getHeadType(), headView, R.drawable.pin_person_nophoto_74);
		usernameView = (TextView) view.findViewById(R.id.username);
		if (vCard != null && vCard.getNickname() != null) {
			usernameView.setText(vCard.getNickname());
		}
		birthdayView = (TextView) view.findViewById(R.id.Bu);
		signatureView = (TextView) view.findViewById(R.id.Bg);

		personalInfoLayout = (LinearLayout) view.findViewById(R.id.personal_info);
		if (vCard != null && vCard.getOrganizationUnitName() != null && !vCard.getOrganizationUnitName().isEmpty()) {
			personalInfoLayout.setVisibility(View.VISIBLE);
			birthdayView.setText(StringUtils.substringBefore(vCard.getOrganizationUnitName(), "-"));
			signatureView.setText(StringUtils.substringAfter(vCard.getOrganizationUnitName(), "-"));
		} else {
			personalInfoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The last record built by queryContact; it is assigned on the help worker thread.
	 */
	public SubscribeMainBean contact;
	/**
	 * 查询是否有公众号
	 * @return 返回查询状态
	 */
	public final int queryContact(Context context, String user) {
		// A cached record for the user answers 1 at once, with no network call.
		SubscribeMainBean cacheResult = SubscribeManager.getInstance(context).getByUser(user);
		if (cacheResult != null) {
			return 1;
		}
		BookingGateway gw = new BookingGateway();

		// Asks the gateway for the user's public service info on behalf of the login jid, passing
		// a fixed since timestamp.
		SubscribeMainBean result = gw.getPublicSrvInfo(new DefaultResultListener(), user
				, SelranoUtil.getLoginConfig(AppContext.getAppContext()).getJid(), "2000-01-01 00:00:00");
		// A null result, or one with a null or empty subscribe name, counts as not found and is
		// not cached.
		if (result == null || result.getSubscribeName() == null || result.getSubscribeName().isEmpty()) {
			return -1;
		}

		// Copies the fetched fields into a new bean and saves it, so the next call for this user
		// is answered by the cache check above.
		contact = new SubscribeMainBean();
		contact.setImageName(result.getImageName());
		contact.setPageSize(result.getPageSize());
		contact.setPageIndex(result.getPageIndex());
		contact.setSortId(result.getSortId());
		contact.setSubContent(result.getSubContent());
		contact.setSubSummary(result.getSubSummary());
		contact.setSubscribeCode(result.getSubscribeCode());
		contact.setUserJid(result.getUserJid());
		SubscribeManager.getInstance(context).saveRecord(contact);

		return 1;
	}
}
