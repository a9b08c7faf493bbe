/*
 * Represents an administrative action of type manager. parse turns the action text into a
 * ManagerAction and hands it to create, which builds the message and passes the parser to readXml.
 * readXml reads nothing and returns the same message. appendFields adds no elements, so toXml
 * carries header fields only.
 */
package app.message;

import org.xmlpull.v1.XmlPullParser;

public class ManagerMsg extends BaseMsg{
	
	private static final long serialVersionUID = 1L;
	
	public static enum ManagerAction {
		forbidden, resetpwd, disable
	}
	
	public ManagerMsg(){
		this.type = MsgType.manager;
	}

	public ManagerAction action = null;
	
	/**
	 * Returns null when action is null; every branch builds the same kind of message.
	 */
	public static ManagerMsg create(ManagerAction action,XmlPullParser parser){
		if(action == null){
			return null;
		}
		ManagerMsg msg;
		switch(action){
			case forbidden:
				msg = new ManagerMsg(action);
				break;
			case resetpwd:
				msg = new ManagerMsg(action);
				break;
			case disable:
				msg = new ManagerMsg(action);
				break;
			default:
				msg = new ManagerMsg(action);
		}
		return msg.readXml(parser);
	}
	
	public static ManagerMsg parse(String actionStr,XmlPullParser parser){
		ManagerAction action;
		try {
			// valueOf is case-sensitive, so "Forbidden" fails, and null text throws too. Both are
			// caught, so parse returns null for unknown or missing text.
			action = ManagerAction.valueOf(actionStr);
		} catch (Exception e) {
			e.printStackTrace();
			action = null;
		}
		return create(action, parser);
	}
	
	public ManagerMsg readXml(XmlPullParser parser){
		return this;
	}

	@Override
	public void appendFields(StringBuilder xml) {
		
	}
	
	public ManagerAction getAction(){
		return action;
	}
	
	public ManagerMsg(ManagerAction action){
		this.type = MsgType.manager;
		this.action = action;
	}

}
