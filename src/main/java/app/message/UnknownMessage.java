/*
 * Stands for an unrecognised message type: appendFields writes nothing and toXml returns null
 * instead of XML.
 */
package app.message;

public class UnknownMessage extends BaseMsg {
	private static final long serialVersionUID = 1L;

	public UnknownMessage() {
		this.type = MsgType.unknown;
	}

	@Override
	public void appendFields(StringBuilder xml) {
	}

	@Override
	public String toXml() {
		return null;
	}
}
