/*
 * Lists the downloads held by DownloadManager in a ListView through DownloadListAdapter. When that
 * list is null or empty, onCreate first shows a notice dialog whose confirm button just closes it
 * and whose cancel button also finishes the screen. onResume only redraws rows from the list
 * object fetched in onCreate and never fetches it again.
 */
package com.raltarel.civetphone.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.adapter.DownloadListAdapter;
import com.raltarel.civetphone.data.DownloadManager;
import app.dialog.DialogHelper;
import com.raltarel.civetphone.view.widget.ProgressDialog2;

import java.util.List;

/**
 * 下载管理器Activity
 */

public class DownManagerActivity extends BaseActivity {

	private ListView downloadList; //下载列表
	private List downloadItems; //下载里表数据
	private DownloadListAdapter downloadAdapter; //下载列表Adapter
	private DownloadManager downloadManager;
	DialogHelper dialogHelper;
	
	/**
	 * Made at field initialisation so both listeners exist before onCreate builds the notice
	 * dialog.
	 */
	private View.OnClickListener confirmListener = new DownloadConfirmListener(this);
	private View.OnClickListener cancelListener = new DownloadCancelListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_down_manager);
		initTopBar(getResources().getString(R.string.icon_download_game));
		this.downloadManager = DownloadManager.getInstance(this);
		this.downloadItems = this.downloadManager.getDownloads();
		this.dialogHelper = new DialogHelper(this);
		// The adapter is still built below, so an empty or null list leaves an empty ListView
		// behind the notice.
		if(downloadItems ==null || downloadItems.size() ==0){
			ProgressDialog2 progressDialog = new ProgressDialog2(this.context);
			progressDialog.setCenterMessage(getResources().getString(R.string.withnothing));
			progressDialog.setCenterBack("notitle");
			progressDialog.setButtons(context.getResources().getString(R.string.confirm),context.getResources().getString(R.string.cancel) ,confirmListener,cancelListener);
			dialogHelper.showDialog(progressDialog);
		}
		downloadList = (ListView) findViewById(R.id.down_game_list);
		downloadAdapter = new DownloadListAdapter(this, this.downloadItems);
		this.downloadList.setAdapter(downloadAdapter);
	}

	@Override
	protected void onResume() {
		if(this.downloadAdapter !=null){
			// Redraw only: rows change here only if the list object itself changed since onCreate.
			this.downloadAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {

		super.onStop();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** Confirm on the "nothing downloaded" notice: closes the notice and stays on the empty list. */
	static class DownloadConfirmListener implements View.OnClickListener {
		private final DownManagerActivity activity;

		DownloadConfirmListener(DownManagerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.dialogHelper.dismiss();
		}
	}

	/** Cancel on the "nothing downloaded" notice: closes the notice and leaves the screen. */
	static class DownloadCancelListener implements View.OnClickListener {
		private final DownManagerActivity activity;

		DownloadCancelListener(DownManagerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.dialogHelper.dismiss();
			// The dialog is closed before finishing, so it is not left showing over a finishing
			// activity.
			activity.finish();
		}
	}

}
