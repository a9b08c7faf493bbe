/*
 * Runs a background pass that first pushes pending mood deletions to the server and then posts one
 * mood passed in the intent. Mood ids stored with status 3 are sent for remote deletion, and those
 * the server does not list under failDelete are deleted locally. When the "MoodItemBean" extra is
 * present, that mood is posted. On success it is stored with status 2 and a live MyMoodFragment is
 * asked to refresh; on failure or with no network it is stored with status 0 and broadcast on
 * "moodpost_action". Callers start the service through start, which points the intent at this
 * class.
 */
package com.raltarel.civetphone.app.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.fragment.MyMoodFragment;
import com.raltarel.civetphone.data.local.MoodDao;
import com.raltarel.civetphone.data.remote.MoodApi;
import com.raltarel.civetphone.model.bean.mood.MoodItem;
import com.raltarel.civetphone.model.bean.mood.MoodResponse;
import com.raltarel.civetphone.model.request.RequestParams;
import com.raltarel.civetphone.util.LoginConfigManager;
import com.raltarel.civetphone.util.NetworkUtil;
import util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoodWallService extends IntentService {
	public MoodWallService() {
		super("MoodWallService");
	}

	/** Posts the mood of the intent (if any) and sends the pending deletions. */
	public static void start(Context context, Intent intent) {
		// Sets the target component on the caller's intent, so its extras, such as the mood,
		// travel with it to onHandleIntent.
		intent.setClass(context, MoodWallService.class);
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		MoodDao moodDao = MoodDao.getInstance(MoodWallService.this);
		// Null when the extra is absent, in which case the posting block below is skipped.
		MoodItem moodItemResp = (MoodItem) intent.getSerializableExtra("MoodItemBean");
		List<MoodItem> moodItemRespList=new ArrayList<MoodItem>();
		// postMood is given the mood as a one-element list.
		moodItemRespList.add(moodItemResp);
		//查询待删除的数据，执行删除
		List<String> delMoodIds = moodDao.getMoodsByStatus(3);
		// Deletion runs only with a network connection and at least one status 3 id; otherwise
		// those ids stay stored for a later run.
		if(NetworkUtil.isNetworkAvailable(MoodWallService.this)&&delMoodIds!=null&&delMoodIds.size()>0){
			MoodApi moodApi=new MoodApi(MoodWallService.this);
			String respString=moodApi.deleteMoodsRemote(null, StringUtil.buildToken(LoginConfigManager.getInstance(MoodWallService.this).getUserId()), delMoodIds);
			if(respString!=null){
				//拿到失败的心情
				try {
					JSONObject object=new JSONObject(respString);
					// getInt, getJSONObject and getJSONArray throw JSONException when a key is
					// missing, which skips all local deletion for this run.
					int	resultCode = object.getInt("resultCode");
					if(resultCode==200){
						JSONArray jsonArray=object.getJSONObject("results").getJSONArray("failDelete");
						List<String> failIds=new ArrayList<>();
						List<String> delIds=new ArrayList<>();
						for (int i=0;i<jsonArray.length();i++){
							failIds.add(jsonArray.getString(i));
						}
						// Example: pending ids [a, b, c] with failDelete ["b"] deletes a and c
						// locally, and b keeps status 3.
						if(delMoodIds!=null&&delMoodIds.size()>0&&failIds!=null&&failIds.size()>0){
							for (int i=0;i<delMoodIds.size();i++){
								boolean isExits=false;
								for(int j=0;j<failIds.size();j++) {
									if (failIds.get(j).equals(delMoodIds.get(i))){
										isExits=true;
										break;
									}
								}
								if(!isExits) { //不在删除失败列表中的，本地一并删除
									delIds.add(delMoodIds.get(i));
								}
							}
						}else if(delMoodIds!=null&&delMoodIds.size()>0&&failIds!=null&&failIds.size()==0){
							// An empty failDelete array means every sent id was deleted remotely,
							// so all of them are removed locally.
							delIds.addAll(delMoodIds);
						}
						if(delIds!=null&&delIds.size()>0){
							for (int i=0;i<delIds.size();i++){
								moodDao.deleteMood(delIds.get(i));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if (moodItemResp != null) {
			if(NetworkUtil.isNetworkAvailable(MoodWallService.this)) {
				MoodApi moodApi = new MoodApi(this);
				MoodResponse moodResponse = moodApi.postMood(new RequestParams(), moodItemRespList);
				// Only result code 200 counts as success; a null response or any other code goes
				// to the status 0 branch.
				if (moodResponse != null&&moodResponse.getResultCode()== 200) {
					MoodDao moodDao_update = MoodDao.getInstance(MoodWallService.this);
					moodItemResp.setStatus(2);
					// The status is set both on the object and on the stored row with the mood's
					// local id.
					moodDao_update.updateMoodStatus(moodItemResp.getId(), 2);
					if(MyMoodFragment.getInstance()!=null){
						// The fragment is looked up again inside the thread and again inside the
						// Runnable, because it can be gone by the time each one runs.
						new Thread() {
							public void run() {
								super.run();
								MyMoodFragment fragment = MyMoodFragment.getInstance();
								if (fragment == null) {
									return;
								}
								// View.post queues the Runnable on the UI thread, where
								// setRefreshing and reload can touch views.
								fragment.refreshLayout.post(new Runnable() {
									public void run() {
										if(MyMoodFragment.getInstance()!=null){
											MyMoodFragment.getInstance().refreshLayout.setRefreshing(true);
											MyMoodFragment.getInstance().reload();//刷新数据
										}
									}
								});
							};
						}.start();
					}
				} else {
					// Status 0 is stored for a failed post, and the broadcast carries the mood
					// object under the "moodpost_intent" extra.
					moodItemResp.setStatus(0);
					MoodDao moodDao_update = MoodDao.getInstance(MoodWallService.this);
					moodDao_update.updateMoodStatus(moodItemResp.getId(), 0);
					Intent intent_receiver = new Intent("moodpost_action");
					intent_receiver.putExtra("moodpost_intent", moodItemResp);
					AppContext.getLocalBroadcastManager().sendBroadcast(intent_receiver);
				}
			} else {
				// With no connection the mood follows the same status 0 path and broadcast as a
				// failed post.
				moodItemResp.setStatus(0);
				MoodDao moodDao_update = MoodDao.getInstance(MoodWallService.this);
				moodDao_update.updateMoodStatus(moodItemResp.getId(), 0);
				Intent intent_receiver = new Intent("moodpost_action");
				intent_receiver.putExtra("moodpost_intent", moodItemResp);
				AppContext.getLocalBroadcastManager().sendBroadcast(intent_receiver);
			}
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
