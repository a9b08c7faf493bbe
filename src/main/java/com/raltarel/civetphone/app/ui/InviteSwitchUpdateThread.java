/*
 * Worker that sends the invite-confirmation setting for the activity's room through PairApi, off
 * the main thread. InviteResultThread and InviteRevertThread read its fields; it posts them to the
 * switch view, so their run executes on the main thread rather than as started threads.
 */
package com.raltarel.civetphone.app.ui;

import android.util.Log;
import android.view.View;

import app.api.DefaultResultListener;

import app.model2.LabelCount;

import api.bridge.PairApi;

import util.StringUtil;
import app.util.SystemUtil;

import logging.Logger;

public class InviteSwitchUpdateThread extends Thread {
    final GroupChatManagerActivity activity;
    final int newState;
    final View view;

    public InviteSwitchUpdateThread(GroupChatManagerActivity groupChatManagerActivity, int newState, View view) {
		this.activity = groupChatManagerActivity;
		this.newState = newState;
		this.view = view;
	}

	@Override
    public void run() {
        if (SystemUtil.isNetworkConnected(activity.context)) {
            PairApi pairApi = new PairApi();
            LabelCount resultBean = pairApi.updateInviteConfirmSwitch(new DefaultResultListener(), activity.roomId, StringUtil.addDefaultDomain(activity.loginName), newState);
            Logger.log(Log.DEBUG,"zrw  updateInviteSwitch---resultBean-->"+resultBean);
            // Only a response whose count is 200 counts as success; then the local needAuth column
            // and roomInfo flags take the new state. No network, a null response or any other
            // count leads to the delayed revert.
            if (resultBean != null && resultBean.getCount() == 200) {
                activity.accountManager.updateConfIntColumn("needAuth", newState, activity.roomId);
                activity.roomInfo.setFlags(newState);
                
                Logger.log(Log.DEBUG,"zrw  updateInviteSwitch----needAuth--->"+activity.roomInfo.getFlags());
               
                view.post(new InviteResultThread(this));
                return;
            }
        }
        view.postDelayed(new InviteRevertThread(this), 200);
    }
}
