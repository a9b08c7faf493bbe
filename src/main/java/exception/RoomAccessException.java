package exception;

import muc.GroupChatException;

/**
 * The user is no member of the room (the server answered not-authorized), so the room is not
 * joined again.
 */
public class RoomAccessException extends GroupChatException {

    public RoomAccessException(String message) {
        super(message);
    }
}
