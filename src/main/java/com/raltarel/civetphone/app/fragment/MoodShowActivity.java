/*
 * Hosts the mood screen: a ViewPager of three mood fragments (pages 0, 1 and 2 for hot, friend and
 * own moods) kept in step with a row of radio buttons, plus a notice button whose icon reflects
 * the pending notice count. Radio clicks move the pager, and page selection checks the matching
 * radio, so either side keeps the other in sync. A local broadcast and every resume refresh the
 * notice icon, and returning from the notice screen with result 193 reloads the friend and own
 * mood lists. initMoodGif starts a chain of background threads that download mood GIFs into a
 * storage folder and record their expected paths in the static moodImagePaths list.
 */
package com.raltarel.civetphone.app.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.config.AppConstants;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.RevertCommentNoticeActivity;
import com.raltarel.civetphone.biz.dao.NoticeCountManager;
import com.raltarel.civetphone.data.remote.MoodApi;
import logging.Logger;
import com.raltarel.civetphone.model.bean.mood.MoodImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 时刻 主页
 */
public class MoodShowActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null before creation and
	 * after destruction.
	 */
	private static MoodShowActivity instance = null;

	public RadioGroup moodRadioGroup;
	public RadioButton hotRadio;
	public RadioButton friendRadio;
	public RadioButton myRadio;

	private FragmentManager fragmentManager;
	/**
	 * Shared by reference with the pager adapter; the add order in onCreate fixes the page index
	 * of each fragment.
	 */
	private List<MoodFragment> fragments = new ArrayList<MoodFragment>();
	private MoodPagerAdapter pagerAdapter;

	private ViewPager pager ;

	private int fragmentIndex;

	/**
	 * Filled by several download threads at once, which is why downloadMoodImage adds to it inside
	 * a synchronized block; a path is added before its file is known to exist.
	 */
	public static List<String> moodImagePaths = new ArrayList<String>();//心情表情图片的物理地址
	public static List<String> moodImageTexts = new ArrayList<String>();//心情表情对应的文字描述

	private ImageButton noticeButton;
	private BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Recomputes the icon from the stored count instead of from the intent, so the
			// broadcast only needs to signal that the count may have changed.
			if(intent.getAction().equals("action_new_revert_mood")){

				int nNoticeCount = NoticeCountManager.getInstance(context).getNoticeCount();
				Logger.log(Log.DEBUG, new Object[]{"hm1102   MoodShowActivity   p209  nNoticeCount=="+nNoticeCount});
				if(nNoticeCount>0){
					noticeButton.setImageResource(R.drawable.selrano_icon_notification_new);
				}else{
					noticeButton.setImageResource(R.drawable.selrano_icon_notification);
				}
			}
		}
	};

	/**
	 * Serves fragments straight from the given list: page count is the list size and page n is
	 * element n, so the list must not shrink while the pager uses it.
	 */
	public static class MoodPagerAdapter extends FragmentPagerAdapter{
		private List<MoodFragment> fragments;
		private FragmentManager fragmentManager;

		public MoodPagerAdapter(FragmentManager fragmentManager,
				List<MoodFragment> fragments) {
			super(fragmentManager);
			this.fragments = fragments;
			this.fragmentManager = fragmentManager;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

	}

	public static MoodShowActivity getInstance(){
		return instance;
	}

	/**
	 * Order matters here: the fragment list must be filled before the adapter is attached, and the
	 * adapter before setCurrentItem, or the pager would have no pages to select.
	 */
	@Override
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mood_show_main);
		instance = this;
		fragmentManager = this.getSupportFragmentManager();

		moodRadioGroup = (RadioGroup) findViewById(R.id.mood_radiogroup);
		hotRadio = (RadioButton) findViewById(R.id.radio_hot);
		friendRadio = (RadioButton) findViewById(R.id.radio_friend);
		myRadio = (RadioButton) findViewById(R.id.radio_my);
		hotRadio.setOnClickListener(radioClickListener);
		friendRadio.setOnClickListener(radioClickListener);
		myRadio.setOnClickListener(radioClickListener);
		moodRadioGroup.setVisibility(View.VISIBLE);

		initTopBar("");
		noticeButton = (ImageButton) findViewById(R.id.mood_notice_btn);
		noticeButton.setVisibility(View.VISIBLE);
		noticeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, RevertCommentNoticeActivity.class);
				intent.putExtra("fromactivity", "mood");
	        	intent.putExtra("type", "titlebar");
				startActivityForResult(intent,1011);
			}
		});

		fragments.add(new MoodHotFragment());
		fragments.add(new FriendMoodFragment());
		fragments.add(new MyMoodFragment());
		pagerAdapter = new MoodPagerAdapter(fragmentManager, fragments);
		pager = (ViewPager) findViewById(R.id.pager);
		// With three pages a limit of 3 keeps every fragment attached while the user swipes, so
		// their state survives tab changes.
		pager.setOffscreenPageLimit(3);
		pager.setOnPageChangeListener(pageChangeListener);
		pager.setAdapter(pagerAdapter);

		// The "fragment" extra value 3 opens the own-mood page (index 2); any other value,
		// including the default -1 when the extra is absent, opens the friend page (index 1).
		fragmentIndex = getIntent().getIntExtra("fragment", -1);
		if (fragmentIndex == 3) {
			myRadio.setChecked(true);
			pager.setCurrentItem(2, false);
		}else{
			pager.setCurrentItem(1, false);
		}
		// The receiver stays registered from here until onDestroy, across pause and resume.
		IntentFilter filter = new IntentFilter();
        filter.addAction("action_new_revert_mood");
        AppContext.getLocalBroadcastManager().registerReceiver(noticeReceiver, filter);
	}

	/**
	 * Refreshes the icon on every resume, which covers count changes made while another screen,
	 * such as the notice screen, was in front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(NoticeCountManager.getInstance(context).getNoticeCount()>0){
			noticeButton.setImageResource(R.drawable.selrano_icon_notification_new);
		}else{
			noticeButton.setImageResource(R.drawable.selrano_icon_notification);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Unregisters the receiver that onCreate registered, pairing the two lifecycle calls.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		if(noticeReceiver!=null){
			AppContext.getLocalBroadcastManager().unregisterReceiver(noticeReceiver);
		}
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Index 2 also tells the own-mood fragment it is visible, but only if that fragment
			// has published its static instance; unknown indexes fall back to checking the friend
			// radio.
			switch (arg0) {
			case 0:
				hotRadio.setChecked(true);
				pagerAdapter.notifyDataSetChanged();
				break;
			case 1:
				friendRadio.setChecked(true);
				pagerAdapter.notifyDataSetChanged();
				break;
			case 2:
				myRadio.setChecked(true);
				pagerAdapter.notifyDataSetChanged();
				if(MyMoodFragment.getInstance() != null){
					MyMoodFragment.getInstance().onPageShown();
				}
				break;
			default:
				friendRadio.setChecked(true);
				pagerAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	private View.OnClickListener radioClickListener = new View.OnClickListener() {

		@Override
		@SuppressLint("ResourceAsColor")
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.radio_hot:
				pager.setCurrentItem(0, false);
				break;
			case R.id.radio_friend:
				pager.setCurrentItem(1, false);
				break;
			// onPageShown is called here as well because setCurrentItem fires onPageSelected only
			// when the page actually changes, so tapping the already-current tab still reaches the
			// fragment.
			case R.id.radio_my:
				pager.setCurrentItem(2, false);
				if(MyMoodFragment.getInstance() != null){
					MyMoodFragment.getInstance().onPageShown();
				}
				break;
			default:
				pager.setCurrentItem(1, false);
				break;
			}
			pagerAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1011 is the request code used when the notice button opens the notice screen; result 193
		// from it reloads both friend and own mood lists, and each reload is skipped when that
		// fragment has no live instance.
		if(1011 == requestCode) {
			switch (resultCode) {
			case 193:
				if(MyMoodFragment.getInstance() != null){
					MyMoodFragment.getInstance().reloadMoods();
				}
				if(FriendMoodFragment.getInstance() != null){
					FriendMoodFragment.getInstance().reloadMoods();
				}
				break;
			}
		}
	}

	/*
	 *Mood Function
	 */
	private MoodApi moodRepository = null;
	private List<MoodImage> moodImages = null;

	/**
	 * Same tab-to-page mapping as radioClickListener, but without the onPageShown call for the
	 * own-mood page.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.radio_hot:
			pager.setCurrentItem(0, false);
			break;
		case R.id.radio_friend:
			pager.setCurrentItem(1, false);
			break;
		case R.id.radio_my:
			pager.setCurrentItem(2, false);
			break;
		default:
			pager.setCurrentItem(1, false);
			break;
		}
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs loadMoodImages off the main thread, which then fans out into one more thread per image.
	 */
	public void initMoodGif(){
		new Thread(){
			@Override
			public void run() {
				super.run();
				Logger.log(Log.DEBUG, new Object[]{"hm0920   MoodShowActivity  initMoodGif  start  p371"});
				loadMoodImages();
			}
		}.start();
	}

	// the image list is never filled here, so the default image URLs are always used
	private void loadMoodImages(){
		// Each image is handled on its own thread, so downloads run in parallel and their paths
		// reach moodImagePaths in no fixed order.
		moodRepository = new MoodApi(context);
		moodImages = new ArrayList<MoodImage>();
		moodImages = null;
		Logger.log(Log.DEBUG, new Object[]{"hm0920   MoodShowActivity  getMoodImageFromWS  start  p409"});

		if(moodImages != null){
			for(int i=0;i<moodImages.size();i++){
				MoodImage moodImage = moodImages.get(i);
				moodImageTexts.add(moodImage.getText());
				final String imageUrl = moodImage.getImageUrl();
				new Thread() {
					@Override
					public void run() {
						if(imageUrl != null){
							downloadMoodImage(referer,imageUrl);
						}
					}
				}.start();
			}
		}else{
			for(int i=0;i<defaultMoodImageUrls.length;i++){
				final String imageUrl = defaultMoodImageUrls[i];
				new Thread() {
					@Override
					public void run() {
						if(imageUrl != null){
							downloadMoodImage(referer,imageUrl);
						}
					}
				}.start();
			}
		}
	}
	/**
	 * Passed to downloadMoodImage for every image.
	 */
	private String referer = "";
	private String[] defaultMoodImageUrls = new String[]{
		"http://mall.example/media/catalog/product/y/a/yangyang_01_01.gif",
		"http://mall.example/media/catalog/product/y/a/yangyang_01_02.gif",
		"http://mall.example/media/catalog/product/y/a/yangyang_01_03.gif",
		"http://mall.example/media/catalog/product/y/a/yangyang_01_04.gif",
		"http://mall.example/media/catalog/product/y/a/yangyang_01_05.gif",
		"http://mall.example/media/catalog/product/y/a/yangyang_01_06.gif",
		"http://mall.example/media/catalog/product/y/a/yangyang_01_07.gif",
		"http://mall.example/media/catalog/product/y/a/yangyang_01_08.gif",
		"http://mall.example/media/catalog/product/y/a/yangyang_02_01.gif",
		"http://mall.example/media/catalog/product/y/a/yangyang_02_02.gif",
		"http://mall.example/media/catalog/product/y/a/yangyang_02_03.gif",
		"http://mall.example/media/catalog/product/y/a/yangyang_02_04.gif",
		"http://mall.example/media/catalog/product/y/a/yangyang_02_05.gif",
		"http://mall.example/media/catalog/product/y/a/yangyang_02_06.gif",
		"http://mall.example/media/catalog/product/y/a/yangyang_02_07.gif"
	};
	/**
	 * Derives the local file name from the last URL segment, for example ".../yangyang_01_01.gif"
	 * gives "yangyang_01_01.gif" inside the a2 folder under the storage root, and downloads only
	 * if that file is absent.
	 */
	public void downloadMoodImage(String referer,String url) {
		Logger.log(Log.DEBUG, new Object[]{"hm0920   MoodShowActivity  downloadMoodImage  start  p428"});
		String sFileName = url.substring(url.lastIndexOf(File.separator) + 1);
		String dic = AppConstants.storageRoot + File.separator + ".SELRANO"
				+ File.separator + "a2" + File.separator;
		String moodFilePath = dic + sFileName;

		synchronized (moodImagePaths) {
			moodImagePaths.add(moodFilePath);//add files to a list:moodImagePaths
		}

		File filedic = new File(dic); // 不存在则先创建目录
		if (!filedic.exists()) {
			filedic.mkdirs();
		}

		// The existence check uses the URL-derived name, so once a file is stored under that name
		// it is not fetched again.
		File moodFile = new File(moodFilePath);//在本地存一份之后，就不再从网络取了
		if (!moodFile.exists()) {
			try {
				// downloadFile returns as soon as its thread starts, so this catch does not see
				// network errors; those are caught inside that thread.
				downloadFile(url,dic);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does the HTTP GET on a new thread and writes the body to name.gif first, renaming it to the
	 * final name only after the body is fully written, so a partial download never sits under the
	 * final name.
	 */
	public void downloadFile(final String url, final String dic) throws IOException {
		new Thread() {
			@Override
			public void run() {
				URL u;
				HttpURLConnection conn = null;
				try {
					u = new URL(url);
					conn = (HttpURLConnection) u.openConnection();
					conn.setRequestMethod("GET");
					// Asks for an uncompressed body so the bytes written match the file as served.
					conn.setRequestProperty("Accept-Encoding", "identity");
				    conn.setRequestProperty("User-Agent", AppConstants.userAgent);
				    conn.connect();
					if(conn.getResponseCode() == 200){
						String filename= "";
						String disposition = conn.getHeaderField("Content-Disposition");
						String contentType = conn.getContentType();
						final int contentLength = conn.getContentLength();
						// Skips "filename=" plus one more character and drops the last character,
						// which strips surrounding quotes: in attachment; filename="a.gif" the
						// match is at 12, so substring(22, 27) gives a.gif.
						if (disposition != null) {//extracts file name from header field
							int index = disposition.indexOf("filename=");
							if (index > 0) {filename = disposition.substring(index + 10, disposition.length() - 1);}
						}else {//extracts file name from URL
							filename = url.substring(url.lastIndexOf("/") + 1, url.length());
						}

						// Keeps only the last path component, so a header name containing folders
						// cannot place the file elsewhere.
						filename = new File(filename).getName();
						String filepath = dic+File.separator+filename;
						// Both the temporary .gif name and the final name are checked, because the
						// body is written to the first and then renamed to the second.
						if (!isInsideFolder(dic, filepath + ".gif") || !isInsideFolder(dic, filepath)) {
							conn.disconnect();
							return;
						}
						InputStream is = conn.getInputStream();
						FileOutputStream os = null;
						boolean complete = false;
						try {
							os = new FileOutputStream(filepath + ".gif");
							byte data[] = new byte[1024];
							while (true) {
								int len = is.read(data);
								if (-1 == len) {break;}
								os.write(data, 0, len);
							}
							os.close();
							complete = true;
						} finally {
							// On any failure during the copy the stream is closed and the partial
							// temporary file deleted; the input stream is closed in every case.
							if (!complete) {
								if (os != null) {
									try { os.close(); } catch (IOException ignored) {}
								}
								new File(filepath + ".gif").delete();
							}
							is.close();
						}
						File f = new File(filepath + ".gif");
						f.renameTo(new File(filepath));
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	/**
	 * Compares canonical paths, which resolves "..", and appends a separator to the base so a
	 * sibling like /data/a2x is not taken as inside /data/a2.
	 */
	private static boolean isInsideFolder(String folder, String path) throws IOException {
		String base = new File(folder).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * Passes every message straight to the base handler, so messages sent here have no further
	 * effect.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

}
