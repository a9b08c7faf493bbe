package com.raltarel.civetphone.model.muc;

import android.content.Context;
import android.content.Intent;

import com.raltarel.civetphone.app.AppContext;

import org.jivesoftware.smackx.muc.DefaultParticipantStatusListener;

/**
 * Tells the screens of a joined room when its members come, go or change their nickname.
 */
public class ParticipantStatusListener extends DefaultParticipantStatusListener {
    private final Context context;
    private final String roomId;

    public ParticipantStatusListener(Context context, String roomId) {
        this.context = context;
        this.roomId = roomId;
    }

    private void changed(String extra) {
        Intent intent = new Intent("multiuserchat.participant.status.change");
        intent.putExtra(extra, true);
        intent.putExtra("confId", roomId);
        AppContext.getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void joined(String participant) {
        changed("addParticipant");
    }

    @Override
    public void left(String participant) {
        changed("kickParticipant");
    }

    @Override
    public void kicked(String participant, String actor, String reason) {
        changed("kickParticipant");
    }

    @Override
    public void nicknameChanged(String participant, String newNickname) {
        changed("changeNickname");
    }
}
