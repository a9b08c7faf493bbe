/*
 * Toggles the like on the post shown in ImageActivity, calling FriendCircleManager to add the like
 * or delete it. Taps that come within one second of the last handled tap are pushed back through
 * ZanRunnable. The current state is read from the button label, and the count is kept in the
 * activity's zanCount and in MMKV. Each handled toggle then queues FriendPostRevertService when a
 * network is available and refreshes the count label.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.service.FriendPostRevertService;
import com.raltarel.view.widget.FriendView.FriendCircleManager;
import app.util.ToastUtil;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import selrano.config.AppConstant;
import logging.Logger;
import app.model2.UserProfile;
import trace.ClickTracer;
import util.DateUtil;
import util.StringUtil;
import app.util.SystemUtil;

/**
 * Holds a back-reference to the activity and a single ZanRunnable for deferred clicks.
 */
public class ZanClickListener implements View.OnClickListener  {
    public final ImageActivity imageActivity;
    public Runnable delayedClickRunnable;
    public ZanClickListener(ImageActivity imageActivity){
        this.imageActivity = imageActivity;
        // One runnable instance is reused, so removeCallbacks can cancel the copy posted earlier.
        delayedClickRunnable = new ZanRunnable(this);
    }

    @Override
    public void onClick(View view) {
        ClickTracer.onClickEnter(view);
        try {
            String currentTimeStr = DateUtil.formatTimestampMillis(Calendar.getInstance().getTimeInMillis());
            UserProfile userProfile = new UserProfile();

            // clicks within one second of the last one are deferred
            if(System.currentTimeMillis() - ImageActivity.getLastScreenshotTime(imageActivity)<= 1000){

                if(view!=null){
                    Logger.log(Log.DEBUG, "do====bug zan == remove runnable "+view.removeCallbacks(this.delayedClickRunnable));
                    view.postDelayed(this.delayedClickRunnable,1000);
                }else{
                    this.onClick(null);
                }
                return;
            }else{
                Logger.log(Log.DEBUG, "do====bug zan == System.currentTimeMillon -last >1000");
                ImageActivity.setLastScreenshotTime(imageActivity, System.currentTimeMillis());
            }

            MMKV kv = MMKV.defaultMMKV();
            // The praise label means the post is not yet liked, so this branch adds a like; any
            // other label removes it.
            if(imageActivity.jumpZanBtn.getText()
                    .equals(ImageActivity.getContext6(imageActivity).getResources().getString(R.string.praise_btn))){
                userProfile.setUserId(0);
                userProfile.setCity(currentTimeStr);
                userProfile.setPhone(StringUtil.addDomain(imageActivity.getLoginConfig().getSelranoNo(), AppConstant.xmppServerName).toLowerCase());
                userProfile.setGender(ImageActivity.getFriendCircleBean(imageActivity).getPostId());
                String uuid = UUID.randomUUID().toString();
                userProfile.setNickname("local");
                userProfile.setBio(uuid);
                userProfile.setEmail("");
                userProfile.setStatus(0);
                new FriendCircleManager(ImageActivity.getContext6(imageActivity)).addFriendPost(2, ImageActivity.getFriendCircleBean(imageActivity), 0, "");
                // The count is pre-incremented and saved under "zanCount" in the default MMKV
                // store.
                kv.encode("zanCount", ++imageActivity.zanCount);
                imageActivity.jumpZanBtn.setText(ImageActivity.getContext6(imageActivity).getResources().getString(R.string.cancel));
            }else{
                // Finds the revert with user id 0 whose location user part matches the login
                // number, ignoring case; if none matches, iRevertId keeps its previous value.
                List<UserProfile> userProfiles = ImageActivity.getFriendCircleBean(imageActivity).getReverts();
                if(userProfiles!=null&&userProfiles.size()>0){
                    for(int i=0;i<userProfiles.size();i++){
                        Integer userID = userProfiles.get(i).getUserId();
                        String userLocation = userProfiles.get(i).getLocation();
                        if(userID == 0  && StringUtil.getUserPart(userLocation).compareToIgnoreCase(imageActivity.getLoginConfig().getSelranoNo())==0){
                            imageActivity.iRevertId = userProfiles.get(i).getNickname();
                            break;
                        }
                    }
                }
                List<String[]> iReverIds = new ArrayList<String[]>();
                String[] userId = {imageActivity.iRevertId};
                iReverIds.add(userId);
                // Deletes the like identified by iRevertId on the current post.
                new FriendCircleManager(ImageActivity.getContext6(imageActivity)).deleteRevert(2, imageActivity.iRevertId, ImageActivity.getFriendCircleBean(imageActivity).getPostId(), "");
                kv.encode("zanCount", --imageActivity.zanCount);
                imageActivity.jumpZanBtn.setText(ImageActivity.getContext6(imageActivity).getResources().getString(R.string.praise_btn));
            }

            // The local change is already applied; the service is queued only when online, and
            // otherwise a toast is shown.
            if(SystemUtil.isNetworkConnected(ImageActivity.getContext6(imageActivity))){
                Intent service = new Intent(imageActivity, FriendPostRevertService.class);
                service.putExtra("activityType", 2);
                FriendPostRevertService.enqueue(ImageActivity.getContext6(imageActivity), service);
            }else{
                ToastUtil.show(imageActivity.getResources().getString(R.string.check_connection));
            }

            // The count label is shown only for positive counts.
            if(imageActivity.zanCount>0){
                imageActivity.jumpZanCount.setVisibility(View.VISIBLE);
                imageActivity.jumpZanCount.setText(""+imageActivity.zanCount);
            }else{
                imageActivity.jumpZanCount.setVisibility(View.GONE);
            }
        } finally {
            ClickTracer.onClickExit();
        }


    }
}
