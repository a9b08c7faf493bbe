package s1;

import java.util.List;

import app.api.CallbackSource;
import app.api.ObjectFactory;

/** Room requests of the member picker: inviting members (chat/roomInvite, see GroupChatSettingParser). */
public class RoomService {

    /** True when the server accepted the invitation (result code 200). */
    public boolean inviteToRoom(CallbackSource.ResultListener listener, String roomId, String inviter, List<String> jids, String reason) {
        return ObjectFactory.groupChatSettingService(listener).inviteToRoom(roomId, inviter, jids, reason);
    }
}
