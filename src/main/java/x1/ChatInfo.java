package x1;

import java.io.Serializable;

/** A one-to-one chat as the call service shows it in a missed-call notification: the peer and its name. */
public class ChatInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String jid;
	public String name;
	public int unread;

	public ChatInfo(String jid, String name) {
		this.jid = jid;
		this.name = name;
	}

	public String getJid() {
		return jid;
	}

	public String getName() {
		return name;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}
}
