/*
 * Receives group-info results and copies them into the activity: the bean goes to u, the member
 * list to v_3 and r, and derived display values and flags go into w. a() instead passes an empty
 * string to the activity's access$6800. The success path ends by refreshing r and calling two
 * activity hooks, so w is fully set before those run.
 */
package com.raltarel.civetphone.app.ui;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.e.b.r;
import com.raltarel.civetphone.e.b.y;
import com.raltarel.civetphone.util.h;
import com.raltarel.civetphone.util.t;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.List;

import app.xmpp.StringUtils;
import org.json.JSONException;

class GroupInfoListener implements com.raltarel.civetphone.e.a.a_2.a_3 {
	final GroupChatSettingNewActivity activity;
	
	GroupInfoListener(GroupChatSettingNewActivity groupChatSettingNewActivity) {
		this.activity = groupChatSettingNewActivity;
	}
	
    public final void a() {
    	com.raltarel.civetphone.app.ui.GroupChatSettingNewActivity.access$6800(this.activity, "");
    }

    public final void a(r bean, List<y> listReceiver) {
    	this.activity.u = bean;
        //判断自己是否时该群创建者
        if (this.activity.u.m == 1) {
        	// On the creator path both k and l become true without any admin check.
        	this.activity.w.k = true;
        	this.activity.w.l = true;
        } else {
        	this.activity.w.l = false;
            //否则判断自己是否为群管理员
            com.raltarel.civetphone.d.a_2.a(3, new Object[]{"tag633----GroupChatSettingActivity---groupchat admin jid---" + t.b(this.activity.u.q, h.a(this.activity.appContext, false).c)});
            // The JID checked here is built by t.b from u.q and the c value of h.a, the same value
            // logged just above.
            if (h.b(this.activity.context, t.b(this.activity.u.q, h.a(this.activity.appContext, false).c))) {
            	this.activity.w.k = true;
            } else {
            	this.activity.w.k = false;
            }
        }
        /*
         * 群成员信息             
         */
        this.activity.v_3 = listReceiver;
        this.activity.r.a(listReceiver);
        this.activity.w.b = t.d(this.activity.getLoginConfig().d, this.activity.u.d());        
        this.activity.w.b = StringUtils.unescapeFromXML(this.activity.w.b);
        this.activity.w.a = this.activity.u.b();
        /*
         * 群公告
         */
        String str = "";
        try {
            if (!this.activity.u.c().equals("")) {
                // The announcement is held as a JSON string, and only its "content" field is
                // shown. If parsing throws, the branch below is skipped, so j, d and e in w keep
                // their earlier values.
                str = NBSJSONObjectInstrumentation.init(this.activity.u.c()).getString("content");
                com.raltarel.civetphone.d.a_2.a(3, new Object[]{"tag0805     GroupChatSettingActivity   loading  p161   announceDescription==" + str});
            }
            // An empty c() and an empty content field both reach the else branch, which shows the
            // not_set text.
            if (!str.equals("")) {
            	this.activity.w.j = true;
                this.activity.w.d = t.d(this.activity.getLoginConfig().d, str);
                this.activity.w.d = StringUtils.unescapeFromXML(this.activity.w.d);
                this.activity.w.e = "";
            } else {
            	this.activity.w.j = false;
                this.activity.w.e = this.activity.context.getResources().getString(R.string.not_set);
            }
        } catch (JSONException e) {
            com.raltarel.civetphone.d.a_2.a(3, new Object[]{"tag0805     GroupChatSettingActivity   loading     JSONException==>" + e.toString()});
        }
        /*
         * 群成员人数
         */
        this.activity.w.c = this.activity.u.e + this.activity.context.getResources().getString(R.string.person);
        // Each of these int fields maps to true only when it equals 1, and 0 or any other value
        // gives false.
        if (this.activity.u.f == 1) {
        	this.activity.w.f = true;
        } else {
        	this.activity.w.f = false;
        }
        if (this.activity.u.h == 1) {
        	this.activity.w.g = true;
        } else {
        	this.activity.w.g = false;
        }
        if (this.activity.u.i == 1) {
        	this.activity.w.h = true;
        } else {
        	this.activity.w.h = false;
        }
        if (this.activity.u.k == 1) {
        	this.activity.w.i = true;
        } else {
        	this.activity.w.i = false;
        }
        // Runs after w and the member list are set, so the adapter redraws with the new values.
        this.activity.r.notifyDataSetChanged();
        GroupChatSettingNewActivity.access$7100(this.activity);
        GroupChatSettingNewActivity.access$7200(this.activity);
    }
}
