/*
 * A marker typed unreadTitle: appendFields writes nothing and toXml returns null, so it has no XML
 * form.
 */
package app.message;

public class UnreadTitleMessage extends BaseMsg {
	private static final long serialVersionUID = 1L;

	public UnreadTitleMessage() {
		this.type = MsgType.unreadTitle;
	}

	@Override
	public void appendFields(StringBuilder xml) {
	}

	@Override
	public String toXml() {
		return null;
	}
}
