package com.raltarel.civetphone.model.muc;

/** An occupant of a room in the server's occupant list: jid, nickname, role (e.g. "moderator") and affiliation. */
public class OccupantItem {

	public String jid;
	public String nickname;
	public String role = "";
	public String affiliation;

	public OccupantItem(String jid) {
		this.jid = jid;
	}
}
