/*
 * Hosts ChatsRecordFragment under a top bar whose menu button opens the main activity's menu.
 * setupViews adds the fragment only while its container is empty, so a fragment the
 * FragmentManager restores after recreation is not added a second time. onRefreshUnread does
 * nothing.
 */
package com.raltarel.civetphone.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.fragment.BaseFragmentActivity;
import com.raltarel.civetphone.app.fragment.main.ChatsRecordFragment;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.fragment.main.MainBaseFragment;

import trace.ClickTracer;

public class ChatsRecordActivity extends BaseFragmentActivity implements MainBaseFragment.UnreadRefreshListener, View.OnClickListener {
	public ImageButton menuButton;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_chats_record);
		setupViews();
	}
	
	public final void setupViews() {
		initTopBar(getResources().getString(R.string.icon_achievement));
		menuButton = (ImageButton) findViewById(R.id.actionbar_menu);
		menuButton.setVisibility(View.VISIBLE);
		menuButton.setOnClickListener(this);
		// Every theme index gets the same icon, including indexes outside 0 and 1.
		switch (AppContext.themeIndex) {
		case 0:
			menuButton.setImageResource(R.drawable.title_add);
			break;
		case 1:
			menuButton.setImageResource(R.drawable.title_add);
			break;
		default:
			menuButton.setImageResource(R.drawable.title_add);
			break;
		}
		// A new fragment is created on every call, but it is only attached when chats_frameLayout
		// holds none yet.
		ChatsRecordFragment chatsRecordFragment = new ChatsRecordFragment();
		if (getSupportFragmentManager().findFragmentById(R.id.chats_frameLayout) == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.chats_frameLayout, chatsRecordFragment).commit();
		}
	}
	
	@Override
	public void onRefreshUnread(int count, int countFollow) {
		
	}
	
	@Override
	public void onClick(View v) {
		// begin and end are paired in try/finally, so the trace is closed even if showMemu throws.
		ClickTracer.begin(v);
		try {
		if(v.getId() == R.id.actionbar_menu){
			// The menu belongs to the main activity instance, so SelranoMainActivity must exist when
			// this button is pressed.
			SelranoMainActivity.getInstance().showMemu(v);
		}
		} finally {
			ClickTracer.end();
		}
	}
}
