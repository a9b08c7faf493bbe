package muc;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * A group chat operation failed (the room cannot be reached or joined).
 */
public class GroupChatException extends XMPPException {

    public GroupChatException(String message) {
        super(message);
    }

    public GroupChatException(XMPPError error) {
        super(error);
    }
}
