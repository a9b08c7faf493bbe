/*
 * A location-sharing message marked only by MsgType.sharelocation; appendFields adds no elements.
 */
package app.message;

public class ShareLocationMessage extends BaseMsg {
	private static final long serialVersionUID = 1L;

	public ShareLocationMessage() {
		this.type = MsgType.sharelocation;
	}

	@Override
	public void appendFields(StringBuilder xml) {
	}
}
