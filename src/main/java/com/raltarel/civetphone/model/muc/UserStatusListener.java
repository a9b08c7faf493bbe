package com.raltarel.civetphone.model.muc;

import android.content.Context;
import android.content.Intent;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.IMMultiUserChatService;

import org.jivesoftware.smackx.muc.DefaultUserStatusListener;

/**
 * When the user is put out of a joined room (kicked or banned), the room is dropped from the
 * joined rooms and the chat records are told to refresh.
 */
public class UserStatusListener extends DefaultUserStatusListener {
    private final Context context;
    private final String roomId;

    public UserStatusListener(Context context, String roomId) {
        this.context = context;
        this.roomId = roomId;
    }

    private void removed() {
        if (IMMultiUserChatService.rooms != null) {
            IMMultiUserChatService.rooms.remove(roomId);
        }
        Intent intent = new Intent("action_leave_romm_from_web");
        intent.putExtra("refreshChatRecord", true);
        intent.putExtra("confId", roomId);
        AppContext.getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void kicked(String actor, String reason) {
        removed();
    }

    @Override
    public void banned(String actor, String reason) {
        removed();
    }
}
