/*
 * Worker thread that adds members to the fragment's current chat room, or creates a new room and
 * invites them, then reports the outcome to the fragment's roomHandler. Codes sent: 0 when a new
 * room invite succeeds, 1 when it fails, 2 when adding to an existing room succeeds, and 3 when
 * that fails, the chat service is disconnected, or any exception is thrown. The room id and
 * conference domain live on the fragment and are read and written through static accessors on
 * MainSystemWebViewFragment. When a new room is created, it may start a SystemWebRoomNotifyTask
 * and saves a local message so the room shows its content.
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

public class SystemWebRoomThread extends Thread{
    public final MainSystemWebViewFragment fragment;
    /**
     * Raw list handed in by the caller; the new-room path removes the current user from it in
     * place.
     */
    public final ArrayList members;
    public final String subject;
    public final String content;
    public final String updateKey;
    public final String updateValue;
    public final String jid;
    public SystemWebRoomThread(MainSystemWebViewFragment fragment,ArrayList members, String subject,String content,String updateKey,String updateValue,String jid){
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
            // A disconnected chat service sends code 3 without trying an invite.
            if(MainSystemWebViewFragment.getChatService(fragment).isConnected()){
                //聊天室是否存在，若存在则用聊天室邀请
                if (MainSystemWebViewFragment.getRoomId(fragment) != null && !"".equals(MainSystemWebViewFragment.getRoomId(fragment))) {

                    Logger.log(Log.DEBUG, "hkw    WebViewActivity    p4294   roomid存在（聊天室加人） ");
                    // Adding to an existing room: no inviter, empty subject and content, and false
                    // as the last flag.
                    boolean isOk = MainSystemWebViewFragment.getChatService(fragment).inviteToRoom(MainSystemWebViewFragment.getRoomId(fragment), null, members,
                            "", "", false);
                    if(isOk){
                        fragment.roomHandler.sendEmptyMessage(2);
                    }else{
                        fragment.roomHandler.sendEmptyMessage(3);
                    }
                }else{
                    // New room id is the lowercased username plus "_" plus a random UUID, e.g.
                    // "Bob" gives "bob_<uuid>"; Locale.ENGLISH avoids locale-specific case mapping
                    // such as Turkish dotted i.
                    String tempUser = SelranoUtil.getLoginConfig(AppContext.getAppContext()).getUsername().toLowerCase(Locale.ENGLISH);
                    // Stored on the fragment before the invite, so a later run for this fragment
                    // takes the existing-room branch.
                    MainSystemWebViewFragment.setRoomId(fragment, tempUser+"_" + StringUtil.randomUuid());
                    MainSystemWebViewFragment.setConferenceDomain(fragment, "@conference." + AppConstant.xmppServerName);

                    String inviter = SelranoUtil.getLoginConfig(AppContext.getAppContext()).getDisplayName();
                    // Removes the current user, in domain-qualified form, so they do not invite
                    // themselves.
                    members.remove(StringUtil.addDefaultDomain(tempUser));

                    boolean isOk = MainSystemWebViewFragment.getChatService(fragment).inviteToRoom(MainSystemWebViewFragment.getRoomId(fragment), inviter, members,
                            subject, content, true);

                    if(isOk){
                        // The status notify runs on its own thread, only with a subject and a live
                        // network, so it does not delay the handler message below.
                        if(StringUtil.hasValue(subject)&&SystemUtil.isNetworkConnected(MainSystemWebViewFragment.getActivityContext(fragment))){
                            Thread notifyUpdate = new Thread(new SystemWebRoomNotifyTask(this));
                            notifyUpdate.start();

                        }
                        if(StringUtil.hasValue(content)){
                            // Theme content is saved as-is with state 5; any other content gets
                            // the discuss title prefix, an admin alias and nickname, and state 0.
                            if (content.contains("<TYPE>theme</TYPE>")) {
                                IMMessage msg = new IMMessage();
                                msg.setReceiver(MainSystemWebViewFragment.getRoomId(fragment));
                                msg.setContent(content);
                                msg.setSender(SystemUtil.getCurrentTimestamp());
                                msg.setState(5);
                                msg.setDirection(1);
                                MessageDao.getInstance(
                                        MainSystemWebViewFragment.getActivityContext(fragment)).saveMessage(
                                        msg);
                            } else {
                                IMMessage msg = new IMMessage();
                                msg.setReceiver(MainSystemWebViewFragment.getRoomId(fragment));
                                msg.setAlias(MainSystemWebViewFragment.getActivityContext(fragment).getString(R.string.admin));
                                msg.setNickname("admin");
                                msg.setContent(
                                        MainSystemWebViewFragment.getActivityContext(fragment).getString(R.string.discuss_title)
                                                + ": " + content);
                                msg.setSender(SystemUtil.getCurrentTimestamp());
                                msg.setState(0);
                                msg.setDirection(1);
                                MessageDao.getInstance(
                                        MainSystemWebViewFragment.getActivityContext(fragment)).saveMessage(
                                        msg);
                            }
                        }
                        // Sent only after the local message is saved, so the handler sees it when
                        // it runs.
                        fragment.roomHandler.sendEmptyMessage(0);
                    }else{
                        fragment.roomHandler.sendEmptyMessage(1);
                    }
                }
            }else{
                fragment.roomHandler.sendEmptyMessage(3);
            }
        }catch(RemoteException e){
            // RemoteException is handled the same way as any other exception: code 3 and a stack
            // trace.
            fragment.roomHandler.sendEmptyMessage(3);
            e.printStackTrace();
        }catch(Exception e){
            fragment.roomHandler.sendEmptyMessage(3);
            e.printStackTrace();
        }
        // This thread was built without a Runnable target, so Thread.run here does nothing more.
        super.run();
    }
}
