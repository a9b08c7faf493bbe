package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.raltarel.civetphone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.store.ConferenceDao;
import app.util.ImageUtils;
import app.util.SelranoUtil;
import app.util.ToastUtil;
import trace.ClickTracer;

/**
 * Chat background settings, started from the chat settings screens with "chatid" (a room id, a
 * friend's jid, or "normal" for every chat) and "type" (1 group, 2 single chat, 3 all chats).
 * A background is chosen from the design list (DefaultBackWithLocalActivity) or the album, and is
 * stored the way DefaultBackWithLocalActivity stores it: the user preference "chat_background"
 * for "normal", the conference's "chat_bg" column otherwise. The entry can also be cleared.
 */
public class ChatBackGroundActivity extends BaseActivity {

	/** Request code of the album picker. */
	private static final int ALBUM_REQUEST_CODE = 0x2001;

	private String chatId;
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_background);
		initTopBar(getResources().getString(R.string.chat_background));
		// DefaultBackWithLocalActivity finishes this screen through this key once it has saved.
		activityMap.put("chatbackground", this);
		chatId = getIntent().getStringExtra("chatid");
		type = getIntent().getIntExtra("type", 3);
		if (chatId == null) {
			chatId = "normal";
		}
		findViewById(R.id.bg_choose_default).setOnClickListener(clickListener);
		findViewById(R.id.bg_choose_album).setOnClickListener(clickListener);
		findViewById(R.id.bg_restore_default).setOnClickListener(clickListener);
	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickTracer.begin(v);
			try {
				int id = v.getId();
				if (id == R.id.bg_choose_default) {
					Intent intent = new Intent(ChatBackGroundActivity.this, DefaultBackWithLocalActivity.class);
					intent.putExtra("chatid", chatId);
					intent.putExtra("type", type);
					startActivity(intent);
				} else if (id == R.id.bg_choose_album) {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, ALBUM_REQUEST_CODE);
				} else if (id == R.id.bg_restore_default) {
					saveBackground("");
					ToastUtil.show(getResources().getString(R.string.set_success));
					finish();
				}
			} finally {
				ClickTracer.end();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != ALBUM_REQUEST_CODE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		// The picked image is copied into the app's image folder, so the chat keeps it when the
		// album entry goes away.
		File dir = new File(getFilesDir(), ImageUtils.chatImgDir);
		dir.mkdirs();
		File target = new File(dir, "chat_bg_" + chatId.replaceAll("[^A-Za-z0-9._-]", "_") + "_" + System.currentTimeMillis() + ".jpg");
		try (InputStream in = getContentResolver().openInputStream(data.getData());
			 OutputStream out = new FileOutputStream(target)) {
			if (in == null) {
				ToastUtil.show(getResources().getString(R.string.unfind_pic));
				return;
			}
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(getResources().getString(R.string.unfind_pic));
			return;
		}
		saveBackground(target.getAbsolutePath());
		ToastUtil.show(getResources().getString(R.string.set_success));
		finish();
	}

	/** Stores the background path (empty for the default colour) where the chat screen reads it. */
	private void saveBackground(String path) {
		if ("normal".equals(chatId)) {
			getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE).edit()
					.putString("chat_background", path).apply();
		} else {
			ConferenceDao.getInstance(context).updateConfColumn("chat_bg", path, chatId);
		}
	}

	@Override
	public void onDestroy() {
		if (activityMap.get("chatbackground") == this) {
			activityMap.remove("chatbackground");
		}
		super.onDestroy();
	}
}
