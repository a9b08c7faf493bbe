/*
 * Background thread for MainWebViewFragment that either invites members into the room the fragment
 * already has or creates a fresh room and invites them there. It reports the result through
 * roomHandler with empty messages: 0 for a successful new room, 1 for a failed new-room invite, 2
 * for a successful add to an existing room, and 3 for a failed add, a disconnected chat service,
 * or any thrown exception. The fragment's room id and conference domain are shared state, read and
 * set through static accessors. After creating a room, it may start a WebRoomNotifyTask and saves
 * a local message built from content.
 */
package com.raltarel.civetphone.app.fragment.main;

import android.os.RemoteException;
import android.util.Log;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.model.bean.IMMessage;

import app.store.MessageDao;

import app.util.SelranoUtil;
import util.StringUtil;
import app.util.SystemUtil;

import selrano.config.AppConstant;

import logging.Logger;

import java.util.ArrayList;
import java.util.Locale;

public class WebRoomThread extends Thread{
    public final MainWebViewFragment fragment;
    /**
     * Caller's list, mutated in place when the current user is removed before a new-room invite.
     */
    public final ArrayList members;
    public final String subject;
    public final String content;
    public final String updateKey;
    public final String updateValue;
    public final String jid;
    public WebRoomThread(MainWebViewFragment fragment,ArrayList members, String subject,String content,String updateKey,String updateValue,String jid){
        this.fragment = fragment;
        this.members = members;
        this.subject = subject;
        this.content = content;
        this.updateKey = updateKey;
        this.updateValue = updateValue;
        this.jid = jid;
    }
    @Override
    public void run() {
        try{
            // If the chat service is not connected, code 3 is sent and no invite is tried.
            if(MainWebViewFragment.getChatService(fragment).isConnected()){
                //聊天室是否存在，若存在则用聊天室邀请
                if (MainWebViewFragment.getRoomId(fragment) != null && !"".equals(MainWebViewFragment.getRoomId(fragment))) {

                    Logger.log(Log.DEBUG, "hkw    WebViewActivity    p4294   roomid存在（聊天室加人） ");
                    // Existing room: invite with a null inviter, empty subject and content, and
                    // the flag false.
                    boolean isOk = MainWebViewFragment.getChatService(fragment).inviteToRoom(MainWebViewFragment.getRoomId(fragment), null, members,
                            "", "", false);
                    if(isOk){
                        fragment.roomHandler.sendEmptyMessage(2);
                    }else{
                        fragment.roomHandler.sendEmptyMessage(3);
                    }
                }else{
                    // Builds the room id as lowercase username + "_" + UUID, e.g. "Ann" gives
                    // "ann_<uuid>"; the fixed English locale keeps lowercasing the same on every
                    // device.
                    String tempUser = SelranoUtil.getLoginConfig(AppContext.getAppContext()).getUsername().toLowerCase(Locale.ENGLISH);
                    // Set before inviting, so any later run against this fragment sees a room id
                    // and goes to the add-members branch.
                    MainWebViewFragment.setRoomId(fragment, tempUser+"_" + StringUtil.randomUuid());
                    MainWebViewFragment.setConferenceDomain(fragment, "@conference." + AppConstant.xmppServerName);

                    String inviter = SelranoUtil.getLoginConfig(AppContext.getAppContext()).getDisplayName();
                    // Drops the current user's domain-qualified id from the invite list.
                    members.remove(StringUtil.addDefaultDomain(tempUser));

                    boolean isOk = MainWebViewFragment.getChatService(fragment).inviteToRoom(MainWebViewFragment.getRoomId(fragment), inviter, members,
                            subject, content, true);

                    if(isOk){
                        // Needs both a non-empty subject and network; the update then runs on a
                        // separate thread while this one goes on.
                        if(StringUtil.hasValue(subject)&&SystemUtil.isNetworkConnected(MainWebViewFragment.getActivityContext(fragment))){
                            Thread notifyUpdate = new Thread(new WebRoomNotifyTask(this));
                            notifyUpdate.start();

                        }
                        if(StringUtil.hasValue(content)){
                            // Theme payloads are stored unchanged with state 5; plain content is
                            // prefixed with the discuss title, tagged with an admin alias and
                            // nickname, and stored with state 0.
                            if (content.contains("<TYPE>theme</TYPE>")) {
                                IMMessage msg = new IMMessage();
                                msg.setReceiver(MainWebViewFragment.getRoomId(fragment));
                                msg.setContent(content);
                                msg.setSender(SystemUtil.getCurrentTimestamp());
                                msg.setState(5);
                                msg.setDirection(1);
                                MessageDao.getInstance(
                                        MainWebViewFragment.getActivityContext(fragment)).saveMessage(
                                        msg);
                            } else {
                                IMMessage msg = new IMMessage();
                                msg.setReceiver(MainWebViewFragment.getRoomId(fragment));
                                msg.setAlias(MainWebViewFragment.getActivityContext(fragment).getString(R.string.admin));
                                msg.setNickname("admin");
                                msg.setContent(
                                        MainWebViewFragment.getActivityContext(fragment).getString(R.string.discuss_title)
                                                + ": " + content);
                                msg.setSender(SystemUtil.getCurrentTimestamp());
                                msg.setState(0);
                                msg.setDirection(1);
                                MessageDao.getInstance(
                                        MainWebViewFragment.getActivityContext(fragment)).saveMessage(
                                        msg);
                            }
                        }
                        // Success is signalled only after the local message has been saved.
                        fragment.roomHandler.sendEmptyMessage(0);
                    }else{
                        fragment.roomHandler.sendEmptyMessage(1);
                    }
                }
            }else{
                fragment.roomHandler.sendEmptyMessage(3);
            }
        }catch(RemoteException e){
            // Both catch branches do the same thing: send code 3 and print the stack trace.
            fragment.roomHandler.sendEmptyMessage(3);
            e.printStackTrace();
        }catch(Exception e){
            fragment.roomHandler.sendEmptyMessage(3);
            e.printStackTrace();
        }
        // No Runnable target was passed to this Thread, so this call does no further work.
        super.run();
    }
}
