/*
 * Runs one background pass over moods kept in the local database for revert handling. It first
 * asks the server to check moods stored with status 3, and deletes locally those the server did
 * not report as failed. It then sends the moods stored with status 0 to the server's revert call,
 * and sets status 2 locally on those the server did not return. After a successful revert call it
 * sends a local broadcast to each of the detail screen and the two mood list fragments that has a
 * live instance. Without a network connection neither call is made and a toast asks the user to
 * check the connection.
 */
package com.raltarel.civetphone.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.config.AppConstants;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.fragment.FriendMoodFragment;
import com.raltarel.civetphone.app.fragment.MyMoodFragment;
import com.raltarel.civetphone.app.ui.MoodItemDetailActivity;
import com.raltarel.civetphone.data.local.MoodDao;
import com.raltarel.civetphone.data.remote.MoodApi;
import logging.Logger;
import com.raltarel.civetphone.model.bean.mood.MoodComment;
import com.raltarel.civetphone.model.bean.mood.MoodResponse;
import com.raltarel.civetphone.model.request.RequestParams;
import com.raltarel.civetphone.util.LoginConfigManager;
import com.raltarel.civetphone.util.NetworkUtil;
import util.StringUtil;
import com.raltarel.view.widget.ToastUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * 校验并提交待撤回的心情，更新本地状态后通知界面刷新。
 */
public class MoodPostRevertService extends IntentService {
	/**
	 * The name given to IntentService labels its worker thread, where intents are handled one at a
	 * time off the main thread.
	 */
	public MoodPostRevertService() {
		super("MoodPostRevertService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		//001    查询待撤回数据

		MoodDao moodDao = MoodDao.getInstance(MoodPostRevertService.this);
		List<MoodComment> postRevertInfos = new ArrayList<MoodComment>();
		// Replaces the empty list above; the revert call later sends exactly this snapshot of
		// status 0 moods.
		postRevertInfos = moodDao.queryMoodsByStatus(0);

		Logger.log(Log.DEBUG, "dev0001    MoodPostRevertService   onHandleIntent    p38  postRevertInfos.size()==" + postRevertInfos.size());
		List<MoodComment> checkRevertedMoods = moodDao.queryMoodsByStatus(3);
		if (NetworkUtil.isNetworkAvailable(MoodPostRevertService.this)) { //IO处理来自服务器Mood相关的处理
			MoodApi moodApi = new MoodApi(MoodPostRevertService.this);
			// The check call is made only when some status 3 moods exist, but the revert step
			// below runs either way.
			if (checkRevertedMoods.size() > 0) {

				//002    校验服务器端状态

				MoodResponse moodResponse_checkRevert=
						moodApi.checkRevertedMoods(new RequestParams(), StringUtil.buildSignedToken(LoginConfigManager
								.getInstance(MoodPostRevertService.this).getUserId(), AppConstants.SIGN_KEY), checkRevertedMoods);
				// A null response or any result code other than 200 leaves every status 3 mood
				// stored for a later pass.
				if (moodResponse_checkRevert!=null&&moodResponse_checkRevert.getResultCode()==200) {
					List<String> failIds=moodResponse_checkRevert.getFailIds();

					List<MoodComment> delMoods = new ArrayList<MoodComment>();
					List<MoodComment> updateMoods = new ArrayList<MoodComment>();
					// Splits by mood id: with stored ids A, B, C and failIds [B], A and C go to
					// delMoods and B to updateMoods. A null failIds list deletes nothing.
					if (checkRevertedMoods.size() > 0 && failIds != null&& failIds.size() > 0) {
						for (int i = 0; i < checkRevertedMoods.size(); i++) {
							boolean isContains = false;
							for (int j = 0; j < failIds.size(); j++) {
								if (failIds.get(j).equals(checkRevertedMoods.get(i).getMoodId())) {
									isContains = true;
									break;
								}
							}
							if (isContains) {
								updateMoods.add(checkRevertedMoods.get(i));
							} else {
								delMoods.add(checkRevertedMoods.get(i));
							}
						}
					} else if (checkRevertedMoods.size() > 0 && failIds != null && failIds.size() == 0) { //删除所有在本地是待撤回的消息
						// An empty failIds list means the server reported no failures, so every
						// checked mood is removed locally.
						delMoods.addAll(checkRevertedMoods);
					}
					if (delMoods.size() > 0) { //删除不在失败列表中的心情
						moodDao.deleteMoods(delMoods);
					}
				}
			}

			//003    执行撤回

			MoodResponse moodResponse_revert = moodApi.revertMoods(null, StringUtil.buildSignedToken(LoginConfigManager
					.getInstance(MoodPostRevertService.this).getUserId(), AppConstants.SIGN_KEY), postRevertInfos);
			// A null response or a code other than 200 changes no local status and sends no
			// broadcasts.
			if (moodResponse_revert!=null&&moodResponse_revert.getResultCode()==200) {
				List<MoodComment> delRevertInfos = new ArrayList<MoodComment>();//服务器未返回的待撤回心情
				List<MoodComment> revertInfos = new ArrayList<MoodComment>();//查询待反馈在服务器中存在的情况
				// A mood counts as returned only when both user id and mood id match one item. For
				// example, sent moods (u1,m1) and (u1,m2) with items [(u1,m1)] leave m1 as it is
				// and set m2 to status 2. A null items list updates nothing.
				if (postRevertInfos.size() > 0 && moodResponse_revert.getItems() != null
						&& moodResponse_revert.getItems().size() > 0) {
					for (int i = 0; i < postRevertInfos.size(); i++) {
						boolean isContains = false;
						for (int j = 0; j < moodResponse_revert.getItems().size(); j++) {
							if (moodResponse_revert.getItems().get(j).getUserId()
									.equals(postRevertInfos.get(i).getUserId())
									&& moodResponse_revert.getItems().get(j).getMoodId()
											.equals(postRevertInfos.get(i).getMoodId())) {
								isContains = true;
								break;
							}
						}
						if (isContains) {
							revertInfos.add(postRevertInfos.get(i));
						} else {
							delRevertInfos.add(postRevertInfos.get(i));
						}
					}
				} else if (postRevertInfos.size() > 0 && moodResponse_revert.getItems() != null
						&& moodResponse_revert.getItems().size() == 0) {
					// An empty items list sets status 2 on every mood that was sent.
					delRevertInfos.addAll(postRevertInfos);
				}
				if (delRevertInfos.size() > 0) {
					moodDao.updateMoodStatus(delRevertInfos, 2);
				}

				// 004    通知UI 发送心情撤销广播

				if (MoodItemDetailActivity.getInstance() != null) {
					// Each broadcast goes out only if that screen's static instance is non-null,
					// so screens that are not alive receive nothing. A receiver must filter on
					// these exact action strings.
					Intent intentFinish = new Intent("mood_postrevert_action");
					AppContext.getLocalBroadcastManager().sendBroadcast(intentFinish);
				}
				if (MyMoodFragment.getInstance() != null) {

					Intent intentFinish = new Intent("mymood_postrevert_action");
					AppContext.getLocalBroadcastManager().sendBroadcast(intentFinish);
				}
				if (FriendMoodFragment.getInstance() != null) {

					Intent intentFinish = new Intent("friendmood_postrevert_action");
					AppContext.getLocalBroadcastManager().sendBroadcast(intentFinish);
				}
			}
		} else {
			// The toast is shown from the worker thread; status 0 and 3 moods stay stored for a
			// later run.
			ToastUtil2.show(getResources().getString(R.string.check_connection));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
}
