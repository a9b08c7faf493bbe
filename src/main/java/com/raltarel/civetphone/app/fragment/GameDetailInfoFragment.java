/*
 * Shows the introduction and feature pictures of one app on the detail screen. It reads the
 * package name and id from the host activity's intent, shows what the local store already holds
 * and, when online, loads the details from the server on a background thread. A successful load
 * posts to two main-thread handlers. These re-read the store and redraw the introduction, then the
 * pictures.
 */
package com.raltarel.civetphone.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.data.dao.AppInfoDao;
import com.raltarel.civetphone.data.helper.AppDetailHelper;
import com.raltarel.civetphone.model.bean.AppInfo;
import com.raltarel.civetphone.util.NetworkUtil;
import util.ToastHelper;
import com.raltarel.view.widget.FriendView.ScrollFeatureLayout;

import java.util.List;

/**
 * 应用详情
 * pkgName 包名
 * featureItems   特征项
 * appId  应用id
 * detailType  应用类型
 */
@SuppressLint("ValidFragment")
public class GameDetailInfoFragment extends BaseFragment {

	private View rootView;
	Context context;
	TextView nameView;// 应用名称
	private Bundle arguments;

	AppDetailHelper dataHelper;
	ScrollFeatureLayout featureLayout;
	List featureItems = null;
	String pkgName = "";
	AppInfo appInfo;
	private int detailType;
	String appId = "";

	public GameDetailInfoFragment() {
	};

	// 重写构造方法,传入当前应用类型参数
	public GameDetailInfoFragment(int detailType) {
		super();
		this.detailType = detailType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.activity_game_detail_info, container, false);
		nameView = (TextView) rootView.findViewById(R.id.game_name);//应用名称
		featureLayout = (ScrollFeatureLayout) rootView.findViewById(R.id.game_feature);
		context = this.getActivity();
		dataHelper = new AppDetailHelper();
		// Read here, before onActivityCreated uses it, from the host's intent rather than from
		// fragment arguments.
		arguments = getActivity().getIntent().getExtras();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restores the type after recreation, with the current value as the fallback when the key
		// is absent.
		if (savedInstanceState != null) {
			detailType = savedInstanceState.getInt("detailType", detailType);
		}

		if (rootView == null) {
			rootView = getView();
		}
		pkgName = arguments.getString("pkgName");//取得详情页面有简单信息的传送过来的包名
		appId = arguments.getString("appId");//取得Id
		
		appInfo = AppInfoDao.getInstance(context).findByPackage(pkgName);//查询本地数据里面这个包名的信息
		// The featureKey of the stored record selects its feature rows.
		featureItems = AppInfoDao.getInstance(context).findFeatures(appInfo.featureKey);//查询本地数据--  特征信息
		nameView.setText(appInfo.introduction);
		featureLayout.setDetailType(detailType);
		featureLayout.setFeatureItems(featureItems);
		featureLayout.setHorizontalScrollBarEnabled(true);

		// 查询详情
		if (appInfo.appType == 2) {
			if (NetworkUtil.isConnected(context)) {
				new PrimaryFeatureLoader(this).start();
			} else {
				ToastHelper.show(context.getResources().getString(R.string.network_is_disconnected));
			}
		} else if (appInfo.appType == 1) {
			if (NetworkUtil.isConnected(context)) {
				new SecondaryFeatureLoader(this).start();
			} else {
				ToastHelper.show(context.getResources().getString(R.string.network_is_disconnected));
			}
		}
	}

	Handler infoHandler = new InfoUpdateHandler(this);
	Handler listHandler = new ListUpdateHandler(this);


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("detailType", detailType);
	}


	/** Loads the app's details from the server and keeps them; the handlers then show them. */
	static class PrimaryFeatureLoader extends Thread {
		final GameDetailInfoFragment f;

		PrimaryFeatureLoader(GameDetailInfoFragment f) {
			this.f = f;
		}

		@Override
		public void run() {
			// Runs off the main thread. On a failed load no message is sent, and the page keeps
			// showing the stored data.
			if (f.dataHelper.loadDetail(f.context, f.appId)) {
				// Both messages go to the same main looper in this order. The introduction handler
				// therefore refreshes appInfo before the list handler reads its featureKey.
				f.infoHandler.sendEmptyMessage(1);
				f.listHandler.sendEmptyMessage(1);
			}
		}
	}

	/** The games' details load as the apps' do. */
	static class SecondaryFeatureLoader extends PrimaryFeatureLoader {
		SecondaryFeatureLoader(GameDetailInfoFragment f) {
			super(f);
		}
	}

	/** Shows the loaded introduction. */
	static class InfoUpdateHandler extends Handler {
		final GameDetailInfoFragment f;

		InfoUpdateHandler(GameDetailInfoFragment f) {
			super(Looper.getMainLooper());
			this.f = f;
		}

		@Override
		public void handleMessage(Message msg) {
			// isAdded drops results that arrive after the fragment has left its activity.
			if (f.isAdded()) {
				f.appInfo = AppInfoDao.getInstance(f.context).findByPackage(f.pkgName);
				f.nameView.setText(f.appInfo.introduction);
			}
		}
	}

	/** Shows the loaded feature pictures. */
	static class ListUpdateHandler extends InfoUpdateHandler {
		ListUpdateHandler(GameDetailInfoFragment f) {
			super(f);
		}

		@Override
		public void handleMessage(Message msg) {
			if (f.isAdded()) {
				f.featureItems = AppInfoDao.getInstance(f.context).findFeatures(f.appInfo.featureKey);
				f.featureLayout.setFeatureItems(f.featureItems);
			}
		}
	}
}
