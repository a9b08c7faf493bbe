/*
 * Lock screen that asks for an unlock code. onCreate loads the stored code ("unlock_pwd") and the
 * remaining attempt count, and shows the count in red when fewer than 5 remain. LockView passes
 * each entered code to verify. A match resets the count to 5, sets RESULT_FIRST_USER and closes
 * the screen. A miss lowers the count, and at zero forgetPwd(false) clears and disables the code,
 * then shows a one-button dialog whose resetListener logs the account out. The static instance and
 * AppContext.LOCK_SHOW mark whether this screen exists and is showing.
 */
package com.raltarel.civetphone.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.selrano.lockscreen.LockScreen;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.LockView;
import app.dialog.DialogHelper;
import app.store.VCardDao;
import app.util.LockStateUtil;
import app.util.SelranoUtil;
import util.StringUtil;
import app.util.ImageUtils;
import trace.ClickTracer;

/**
 * 密码锁.
 */
public class LockActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null when no lock screen
	 * exists.
	 */
	private static LockActivity	instance;

	// 从人脸解锁跳转过来
	private Boolean				fromFace;
	private ImageView			headImage;

	private LockView			lockView;
	private DialogHelper		alertDialogUtil;

	private TextView			hintText;
	private TextView			forgetPwdText;

	private TextView			countText;

	private Animation			shakeAnimation;

	/**
	 * Replaced in parserIntent by the stored code; verify checks it for null before comparing.
	 */
	private String				unlockPwd			= "";

	/**
	 * Remaining attempts, loaded in onCreate; 5 means no failed attempts.
	 */
	private int					errorCount			= 0;

	public static LockActivity getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unlock_layout);
		instance = this;
		alertDialogUtil = new DialogHelper(this);
		lockView = (LockView) findViewById(R.id.lock_view);

		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		hintText = (TextView) findViewById(R.id.lock_hint_tv);
		forgetPwdText = (TextView) findViewById(R.id.lock_forget_psw);
		forgetPwdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgetPwdText.getPaint().setAntiAlias(true);
		forgetPwdText.setOnClickListener(this);

		countText = (TextView) findViewById(R.id.lock_count_tv);
		headImage = (ImageView) findViewById(R.id.head_iv);

		/**
		 * 解锁，获得剩余解锁次数, 根据剩余解锁次数显示不同提示语
		 */
		errorCount = SelranoUtil.loadUserSettings(getApplicationContext()).getCapacity();
		// Must run before the listener below can fire, since it fills unlockPwd and fromFace.
		parserIntent();

		// For example, a stored count of 3 shows 3 in red together with the hint text.
		if (errorCount < 5) {
			countText.setText(String.format(context.getResources().getString(R.string.unlock_error_times), errorCount));
			countText.setTextColor(Color.RED);
			hintText.setVisibility(View.VISIBLE);
		}

		lockView.setOnCompleteListener(new LockView.OnCompleteListener() {
			@Override
			public boolean verify(String code) {
				if (unlockPwd != null && unlockPwd.equals(code)) { // 验证成功
					// The attempt count is reset before the screen closes, so the next lock starts
					// with 5 again.
					LockStateUtil.saveRemainingTimes(getApplicationContext(), 5); // 重置错误次数
					setResult(RESULT_FIRST_USER);
					LockActivity.this.finish();
					return true; // 成功
				} else { // 验证失败
					// Example: with 2 left, a wrong code leaves 1, which is saved and shown with a
					// shake. The next wrong code reaches 0, so forgetPwd(false) runs instead.
					// Returning false tells LockView the code was rejected.
					errorCount--;
					if (errorCount > 0) {
						LockStateUtil.saveRemainingTimes(getApplicationContext(), errorCount); // 减少错误次数
																				// 并提示 剩余次数
						countText.setText(String.format(context.getResources().getString(R.string.unlock_error_times),
								errorCount));
						countText.setTextColor(Color.RED);
						countText.startAnimation(shakeAnimation); // 抖动提示
						hintText.setVisibility(View.VISIBLE);

					} else {
						forgetPwd(false);
					}
					return false;
				}
			}
		});

	}

	/**
	 * 解析人脸传递数据
	 */
	@Override
	public void parserIntent() {
		super.parserIntent();
		fromFace = getIntent().getBooleanExtra("isFromFaceActivity", false);
		unlockPwd = SelranoUtil.getPreferenceValue(getApplicationContext(), "unlock_pwd", String.class);
	}

	/** 强制重置密码 */
	DialogInterface.OnClickListener resetListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Both paths clear the stored code. The face path also deletes the user's face data
			// file, flags face lock for reset and restores 5 attempts, while the other path turns
			// the lock off and stores -1. Either way the screen closes and the account is logged
			// out.
			if (fromFace) { // 人脸解锁跳转过来, 清空人脸数据,提示重新设置人脸
				LockScreen screen = new LockScreen();
				screen.deleteDataFile(LockActivity.this, SelranoUtil.getLoginConfig(LockActivity.this).getUserName());
				SelranoUtil.saveUserPreference(getAppContext(), "is_reset_face_lock", true); // 重置
																							// 人脸
				SelranoUtil.saveUserPreference(getAppContext(), "unlock_pwd", ""); // 清空
																					// 锁屏密码
				LockStateUtil.saveRemainingTimes(getAppContext(), 5); // 更新错误次数
			} else { // 手势登录跳转
				SelranoUtil.saveUserPreference(getAppContext(), "unlock_pwd", ""); // 清空锁屏密码
				SelranoUtil.saveUserPreference(getAppContext(), "is_open_lock", false); // 锁屏密码设置为未开启
				LockStateUtil.saveRemainingTimes(getAppContext(), -1); // 锁屏密码不可用
			}

			alertDialogUtil.dismiss();
			LockActivity.this.finish();
			loginOut(); // 退出当前账号
		}
	};

	DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			alertDialogUtil.dismiss();
		}
	};

	/**
	 * 解锁失败后退出,重置密码 功能
	 */
	public void forgetPwd(boolean fromForget) {
		// fromForget true shows a confirm dialog that can be cancelled. False means the attempts
		// are used up, so the lock is cleared before the dialog, and its only button runs
		// resetListener.
		if (fromForget)
			alertDialogUtil.showAlertDialog("", context.getResources().getString(R.string.safe_lock_forget), context
					.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm),
					resetListener, cancelListener);
		else { // 密码错误5次 验证不可用
			SelranoUtil.saveUserPreference(LockActivity.this, "unlock_pwd", ""); // 清空锁屏密码
			SelranoUtil.saveUserPreference(LockActivity.this, "is_open_lock", false); // 锁屏密码设置为未开启
			LockStateUtil.saveRemainingTimes(LockActivity.this, -1); // 锁屏密码不可用
			alertDialogUtil.showSingleButtonDialog("",
					context.getResources().getString(R.string.safe_lock_open_prompt), context.getResources()
							.getString(R.string.confirm), resetListener);
		}
	}

	@Override
	public void onClick(View v) {
		ClickTracer.enter(v);
		try {
			if (v.getId() == R.id.lock_forget_psw)
				forgetPwd(true);
		} finally {
			ClickTracer.exit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//屏蔽手机返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the user to the home screen rather than the previous screen; false is
			// returned for every key.
			this.finish();
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
		}
		return false;
	}

	@Override
	public void loginOut() {
		// The remote logout runs on its own thread; AppContext.logout below runs at once on the
		// calling thread without waiting for it.
		Thread thread = new Thread() {
			@Override
			public void run() {
				IMConnection connection = NotifyService.remoteService;
				if (connection != null) {
					try {
						connection.logout();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		};
		thread.start();
		((AppContext) getApplication()).logout();
	}

	Handler exitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			((AppContext) getApplication()).logout();
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppContext.LOCK_SHOW = false;
		instance = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// LOCK_SHOW becomes true on every resume and false only when the screen is destroyed.
		AppContext.LOCK_SHOW = true;
		updateHeadImage(); // 更新头像
	}

	// 请求头像
	private void updateHeadImage() {
		// The card is looked up by user name plus domain. With no card, headId stays empty and
		// loadAvatarForActivity is given the no-photo drawable as its fallback.
		VCardInfo vCardInfo = VCardDao.getInstance(context).getVCardInfo(
				StringUtil.addDomain(getLoginConfig().getUserName(), getLoginConfig().getDomain()));
		String headId = "";
		if (vCardInfo != null) {
			headId = vCardInfo.getHeadType();
		}
		ImageUtils.loadAvatarForActivity(this, headId, headImage, R.drawable.pin_person_nophoto_74);
	}
}
