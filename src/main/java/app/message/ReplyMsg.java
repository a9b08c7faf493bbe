/*
 * A reply to an earlier message. appendFields writes the reply content as STRING through
 * StringUtil.wrapCdata and the original message id as REPLYMSGID, each only when non-null.
 */
package app.message;

import util.StringUtil;

public class ReplyMsg extends BaseMsg {

	public String replyMsgId;// 原消息ID
	public String content;// 回复信息

	public ReplyMsg() {
		this.type = MsgType.replymsg;
	}

	@Override
	public void appendFields(StringBuilder xml) {
		if (this.content != null) {
			xml.append("<STRING>");
			xml.append(StringUtil.wrapCdata(getContent()));
			xml.append("</STRING>");
		}

		if (this.replyMsgId != null) {
			xml.append("<REPLYMSGID>");
			// The id is appended unwrapped and unescaped, unlike the content.
			xml.append(this.replyMsgId);
			xml.append("</REPLYMSGID>");
		}
	}

	public String getContent() {
		return content;
	}

	public String getReplyMsgId() {
		return replyMsgId;
	}

	@Override
	public String toString() {
		// Includes the inherited getMsgId alongside both fields.
		return "ReplyMsgBean [content=" + content + ", replyMsgId="
				+ replyMsgId + ", msgId=" + getMsgId() + "]";
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setReplyMsgId(String replyMsgId) {
		this.replyMsgId = replyMsgId;
	}
}
