package com.raltarel.civetphone.model.muc;

import android.content.Context;
import android.content.Intent;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.dao.RoomDao;
import com.raltarel.civetphone.model.bean.ChatRoomInfo;

import org.jivesoftware.smackx.muc.SubjectUpdatedListener;

/**
 * Keeps a joined room's stored name in step with the room's subject and tells the screens.
 */
public class SubjectUpdateListener implements SubjectUpdatedListener {
    private final Context context;
    private final String roomId;

    public SubjectUpdateListener(Context context, String roomId) {
        this.context = context;
        this.roomId = roomId;
    }

    @Override
    public void subjectUpdated(String subject, String from) {
        ChatRoomInfo info = RoomDao.getInstance(context).getRoomById(roomId);
        if (info != null) {
            info.setSubject(subject);
            RoomDao.getInstance(context).saveRoom(info);
        }
        Intent intent = new Intent("multiuserchat.info.change");
        intent.putExtra("refreshRoomName", true);
        intent.putExtra("confId", roomId);
        AppContext.getLocalBroadcastManager().sendBroadcast(intent);
    }
}
