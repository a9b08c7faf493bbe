package com.raltarel.civetphone.app.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.DensityUtil;

import app.util.ImageLoader;

public class ToDoActivity extends BaseActivity {

	public enum ToDoType {
		SELRANO_GAME,
		SELRANO_APP,
		SELRANO_ACHIEVEMENT,
	}

	public ToDoType todoType;
	public ImageView iconView;
	public TextView descView;
	public String titleText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.todo_layout);
		if(this.getIntent().getExtras() != null && this.getIntent().getExtras().get("todo") != null){
			todoType = (ToDoType)this.getIntent().getExtras().get("todo");
		}
		init();
	}

	public final void init() {
		iconView = (ImageView)findViewById(R.id.todo_img);
		descView = (TextView)findViewById(R.id.todo_desc);
		LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
		// dpToPx converts dp to pixels for the screen density. The 110 dp top margin on the icon
		// and the 10 dp margin on the description are only handed back to the views with
		// setLayoutParams in the achievement case.
		iconParams.setMargins(0, DensityUtil.dpToPx(getResources(), 110), 0, 0);
		LinearLayout.LayoutParams descParams = (LinearLayout.LayoutParams) descView.getLayoutParams();
		descParams.setMargins(0, DensityUtil.dpToPx(getResources(), 10), 0, 0);
		switch (todoType) {
		case SELRANO_APP:
			titleText = getResources().getString(R.string.appmanager_title);
			ImageLoader.loadOriginalSize(R.drawable.todo_selrano_app, iconView, context);
			descView.setText(R.string.todo_selrano_app);
			break;
		case SELRANO_GAME:
			titleText = getResources().getString(R.string.gamelist_title);
			ImageLoader.loadOriginalSize(R.drawable.todo_selrano_game, iconView, context);
			descView.setText(R.string.todo_selrano_game);
			break;
		case SELRANO_ACHIEVEMENT:
			titleText = getResources().getString(R.string.icon_achievement);
			iconView.setLayoutParams(iconParams);
			ImageLoader.loadOriginalSize(R.drawable.pic_empty, iconView, context);
			descView.setLayoutParams(descParams);
			descView.setText(R.string.todo_selrano_achievement);
			break;
		default:
			break;
		}
		// The default branch leaves titleText as it was, so the bar shows null on first creation.
		initTopBar(titleText);
	}

}
