/*
 * Sets a new lock pattern by asking for it twice. The first draw is kept in firstPattern and shown
 * on lockImageView. A matching second draw saves it: to "hidden_pwd" when the "type" extra is 1,
 * otherwise to "unlock_pwd" with the lock-enabled flags. It then sets result 1 and finishes. A
 * different second draw resets to the first step. The back button starts SelranoMainActivity
 * before finishing when fewer than two activities are tracked, so the user is not left without a
 * screen.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.view.widget.LockImageView;
import com.raltarel.view.widget.LockView;
import app.util.ToastUtil;

import trace.ClickTracer;
import app.util.SelranoUtil;
import app.util.LockStateUtil;

public class UpadateLockActivity extends BaseActivity {
	public static final String IS_FROM_FACE_ACTIVITY = "is_from_face_activity";
	public LockView lockView;
	public LockImageView lockImageView;
	public ImageButton backButton;
	public TextView hintText;
	public String firstPattern = "";
	public int type = 0;
	public boolean fromFaceActivity = false;

	public View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				switch (v.getId()) {
				case R.id.title_back:
					if (appContext.getActivityList().size() < 2) {
					    Intent intent = new Intent(context, SelranoMainActivity.class);
					    startActivity(intent);
					}
					finish();
					break;

				default:
					break;
				}
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_lock);

		lockView = (LockView) findViewById(R.id.lock_view);
		lockImageView = (LockImageView) findViewById(R.id.lock_image_view);
		hintText = (TextView) findViewById(R.id.lock_hint_tv);
		backButton = (ImageButton) findViewById(R.id.title_back);
		if (null != backButton) {
			backButton.setOnClickListener(backListener);
		}

		// parserIntent must run before the hint and colour setup because both read type and
		// fromFaceActivity.
		parserIntent();
		
		if(fromFaceActivity){
			hintText.setText(R.string.face_gesture);
		}

		// This runs after the face-activity hint, so type 1 replaces that text with the
		// hidden-pattern prompt.
		if (type == 1) {
			lockView.setMainColor("#718cc3");
			lockImageView.setColor("#718cc3");
			hintText.setText(R.string.hidden_draw_pattern);
		}

		lockView.setOnCompleteListener(new LockView.OnCompleteListener() {

			@Override
			public boolean verify(String pwd) {
				// An empty firstPattern marks the first of the two draws. The first draw is only
				// stored and shown, and the hint switches to the confirm prompt.
				if ("".equals(firstPattern)) {
					firstPattern = pwd;
					lockImageView.setPwd(pwd);
					if (type == 1) {
						hintText.setText(R.string.hidden_confirm_pattern);
					} else {
						hintText.setText(R.string.check_safe_lock_image);
					}
				} else if (firstPattern.equals(pwd)) {
					// Type 1 saves only the hidden pattern. Other types also turn the lock on and
					// clear "is_reset_face_lock". Both paths set lock state 5.
					if (type == 1) {
						LockStateUtil.setLockState(getApplicationContext(), 5);
						SelranoUtil.saveUserPreference(getApplicationContext(), "hidden_pwd", pwd);
						AppContext.setHidden(false);
					} else {
						if (!fromFaceActivity) {
							SelranoUtil.saveUserPreference(getApplicationContext(), "is_open_lock", Boolean.valueOf(true));
						}else{
							SelranoUtil.saveUserPreference(getApplicationContext(), "is_open_lock", true);
						}
						SelranoUtil.saveUserPreference(getApplicationContext(), "unlock_pwd", pwd);
						LockStateUtil.setLockState(getApplicationContext(), 5);
						SelranoUtil.saveUserPreference(getAppContext(), "is_reset_face_lock", false);
					}
					Intent intent = new Intent();
					setResult(1, intent);
					finish();
				} else {
					// Clearing firstPattern and the preview sends the next draw back to the first
					// step. Returning false reports the mismatch to LockView.
					firstPattern = "";
					lockImageView.setPwd(firstPattern);
					ToastUtil.show(context.getResources().getString(R.string.check_lock_image_error));
					return false;
				}
				return true;
			}
		});
	}

	@Override
	public void parserIntent() {
		super.parserIntent();
		// "type" defaults to 0, which is the normal unlock pattern. IS_FROM_FACE_ACTIVITY defaults
		// to false.
		type = getIntent().getIntExtra("type", 0);
		fromFaceActivity = getIntent().getBooleanExtra(IS_FROM_FACE_ACTIVITY, false);
	}

}
