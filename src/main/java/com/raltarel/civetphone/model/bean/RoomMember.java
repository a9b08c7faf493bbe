package com.raltarel.civetphone.model.bean;

import java.io.Serializable;

/**
 * A member of a group chat as the room services and settings screens keep it: the full jid, the
 * account (the chat settings call it userId, the meeting settings username), the room nickname and
 * the name shown under the avatar.
 */
public class RoomMember implements Serializable {

	private static final long serialVersionUID = 1L;

	public String jid;
	public String userId;
	public String username;
	public String nickname;
	public String displayName;
}
