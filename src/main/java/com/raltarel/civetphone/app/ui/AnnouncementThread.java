/*
 * Runs off the UI thread to submit an announcement (username, time, content) for the room whose id
 * the activity holds in e, then reports back through the activity's handler d_4. If v.b passes and
 * the l.a submission returns true, it broadcasts the new text when non-empty, hands the same
 * fields as a JSON string to the activity's s object, and posts the changeAnnouncement ordinal.
 * Every other path posts -1.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.openfire.f;
import com.raltarel.civetphone.b.b.l;
import com.raltarel.civetphone.util.t;
import com.raltarel.civetphone.util.v;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.xmpp.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

class AnnouncementThread extends Thread {
	final GroupChatSettingNewActivity activity;

    final String time;
    final String username;
    final String content;

    AnnouncementThread(GroupChatSettingNewActivity groupChatSettingNewActivity, String username, String time, String content) {
        super();
        this.activity = groupChatSettingNewActivity;
        this.username = username;
        this.time = time;
        this.content = content;
    }

    public final void run() {
        if (v.b(this.activity.context)) {
            // The login value d is lower-cased before t.i, and this boolean alone decides between
            // the success and failure messages below.
            boolean b = new l().a(new com.raltarel.civetphone.e.f.e(), this.activity.e, t.i(this.activity.getLoginConfig().d.toLowerCase()), this.username, this.time, this.content);
            JSONObject object = new JSONObject();
            // A JSONException only logs, and the result already in b is kept, so a partly filled
            // object could still be stored.
            try {
                object.put("username", this.username);
                object.put("time", this.time);
                object.put("content", this.content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (b) {
                // Empty content skips the broadcast but still stores the JSON and reports success.
                if (!this.content.equals("")) {
                    // The escaped backslash puts a literal backslash and n after "@All" and two
                    // U+2005 spaces, not a line break.
                    String announcement = "@All\u2005\u2005\\n" + this.content;
                    Intent intent = new Intent();
                    intent.setAction("multiuserchat.info.change");
                    intent.putExtra("refreshRoomAnnounce", true);
                    intent.putExtra("announce_content", StringUtils.unescapeFromXML(announcement));
                    intent.putExtra("confId", this.activity.e);
                    AppContext.getInstance().sendBroadcast(intent);
                }
                com.raltarel.civetphone.b.a.v proxy = this.activity.s;
                String confId = this.activity.e;
                String roomJson;
                if (object instanceof JSONObject) {
                    roomJson = NBSJSONObjectInstrumentation.toString(object);
                } else {
                    roomJson = object.toString();
                }
                proxy.b(confId, roomJson);
                this.activity.d_4.sendEmptyMessage(f.a_2.changeAnnouncement.ordinal());
            } else {
                this.activity.d_4.sendEmptyMessage(-1);
            }
        } else {
            this.activity.d_4.sendEmptyMessage(-1);
        }
    }
}
