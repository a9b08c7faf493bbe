/*
 * Shows the user's own page: the account name as ID, the nickname from UserManager, the head image
 * from a file named after the user, and entries that open related screens. onCreate builds the
 * login jid once and wires each entry through EntryListener. EntryListener passes that jid as the
 * selranoAccount extra. onResume reads the user info and reloads the head image on every return,
 * so edits made in the opened screens show up.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.config.AppConfig;
import com.raltarel.civetphone.manager.UserManager;
import app.file.FileUtil;
import com.raltarel.civetphone.util.JidUtils;
import app.model2.ContactInfo;
import com.raltarel.civetphone.model.bean.LoginConfig;
import app.contact.ImageCache;
import app.util.ImageLoader;

import java.io.File;

public class MyInfoSetActivity extends  BaseActivity{
	
	private RelativeLayout headLayout;
	private RelativeLayout albumLayout;
	private RelativeLayout collectLayout;
	private RelativeLayout settingLayout;
	private RelativeLayout musicCollectionLayout;
	private LoginConfig loginConfig;
	private TextView selranoIdView;
	private TextView nicknameView;
	ContactInfo userInfo;
	private ImageView headImage;
	private static MyInfoSetActivity instance;
	private RelativeLayout moodLayout;
	private RelativeLayout musicLayout;
	String username;
	String loginKey;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.mysettings_main);
		
		initTopBar(context.getResources().getString(
				R.string.icon_me));
		//加载登录信息
		loginConfig = this.getLoginConfig();
		username=loginConfig.username;
     	// This jid, built from user name and domain, is the key for UserManager and the account
     	// handed to each entry.
     	loginKey=JidUtils.buildJid(loginConfig.username,loginConfig.domain);
		headLayout=(RelativeLayout) findViewById(R.id.head_layout);
		
		headLayout.setOnClickListener(new MyHeadClickListener(this));
		
		albumLayout=(RelativeLayout) findViewById(R.id.my_album_layout);
		albumLayout.setOnClickListener(new MyAlbumClickListener(this));
		collectLayout=(RelativeLayout) findViewById(R.id.my_collect_layout);
		collectLayout.setOnClickListener(new MyCollectClickListener(this));
		
		
		settingLayout=(RelativeLayout) findViewById(R.id.setting_layout);
		settingLayout.setOnClickListener(new MySettingClickListener(this));
		/*
		 * 为我的音乐收藏
		 */
		musicCollectionLayout=(RelativeLayout) findViewById(R.id.mymusiccollection_layout);
		musicCollectionLayout.setOnClickListener(new MyMusicCollectionClickListener(this));
		
		selranoIdView=(TextView) findViewById(R.id.selranoIdTV);
		// May be null; onResume reads it again and only then fills the nickname.
		userInfo = UserManager.getInstance(context).getUserInfo(loginKey);
		nicknameView=(TextView) findViewById(R.id.nickname);
		
		headImage=(ImageView) findViewById(R.id.myhead_iamge);
		// Shows the plain user name, not the jid.
		selranoIdView.setText("香信ID : " + loginConfig.username);
		
		moodLayout=(RelativeLayout) findViewById(R.id.mymood_layout);
		moodLayout.setOnClickListener(new MyMoodClickListener(this));
		
		musicLayout=(RelativeLayout) findViewById(R.id.mymusic_layout);
		musicLayout.setOnClickListener(new MyMusicClickListener(this));
	}
	@Override
	protected void onResume() {
		super.onResume();
		 userInfo = UserManager.getInstance(context).getUserInfo(loginKey);
		// Path is basePath, then headFolder, then the user part JidUtils takes from loginKey with
		// .png added.
		String headPath = AppConfig.basePath + File.separator
				+ FileUtil.headFolder + File.separator
				+ JidUtils.getUserName(loginKey) + ".png";
		ImageLoader.displayImage(headPath, headImage, new MyHeadImageLoadListener(this));
		// With no stored info the nickname view keeps its previous text.
		if(userInfo!=null){
				nicknameView.setText(userInfo.getNickname());
		}
	}

	/** An entry of the page opens its screen. */
	static class EntryListener implements View.OnClickListener {
		final MyInfoSetActivity activity;
		/**
		 * The screen to open; each subclass below fixes one.
		 */
		final Class<?> screen;

		EntryListener(MyInfoSetActivity activity, Class<?> screen) {
			this.activity = activity;
			this.screen = screen;
		}

		public void onClick(View v) {
			Intent intent = new Intent(activity, screen);
			// Every entry gets the same extra, the login jid.
			intent.putExtra("selranoAccount", activity.loginKey);
			activity.startActivity(intent);
		}
	}

	static class MyHeadClickListener extends EntryListener {
		MyHeadClickListener(MyInfoSetActivity activity) {
			super(activity, SettingsPersonalInfoActivity.class);
		}
	}

	static class MyAlbumClickListener extends EntryListener {
		MyAlbumClickListener(MyInfoSetActivity activity) {
			super(activity, PersonalDynamicActivity.class);
		}
	}

	static class MyCollectClickListener extends EntryListener {
		MyCollectClickListener(MyInfoSetActivity activity) {
			super(activity, CollectionActivity.class);
		}
	}

	static class MySettingClickListener extends EntryListener {
		MySettingClickListener(MyInfoSetActivity activity) {
			super(activity, SettingsSetActivity.class);
		}
	}

	static class MyMusicCollectionClickListener extends EntryListener {
		MyMusicCollectionClickListener(MyInfoSetActivity activity) {
			super(activity, MusicCollectionActivity.class);
		}
	}

	static class MyMoodClickListener extends EntryListener {
		MyMoodClickListener(MyInfoSetActivity activity) {
			super(activity, MoodPageActivity.class);
		}
	}

	static class MyMusicClickListener extends EntryListener {
		MyMusicClickListener(MyInfoSetActivity activity) {
			super(activity, MusicShowActivity.class);
		}
	}

	/** The head image, once loaded, is shown. */
	static class MyHeadImageLoadListener implements ImageCache.ImageCallback {
		MyHeadImageLoadListener(MyInfoSetActivity activity) {
		}

		public void onDrawableLoaded(Drawable drawable, ImageView imageView, String imagePath) {
			// Sets the image on the view the loader passes back, not on a stored field, so the
			// callback keeps no reference to the activity.
			imageView.setImageDrawable(drawable);
		}

		public void onBitmapLoaded(Bitmap bitmap, ImageView imageView) {
			// The bitmap path of the loader is handled the same way.
			imageView.setImageBitmap(bitmap);
		}
	}
}
