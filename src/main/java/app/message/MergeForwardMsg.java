package app.message;

import util.StringUtil;

/**
 * 合并转发消息
 */
public class MergeForwardMsg extends BaseMsg {

	public String content;

	public MergeForwardMsg() {
		super();
		this.type = MsgType.mergeforward;
	}

	@Override
	public void appendFields(StringBuilder xml) {
		// A null or empty content omits the CONTENT tag entirely.
		if (content != null && !content.equals("")) {
			xml.append("<CONTENT>").append(StringUtil.wrapCdata(content)).append("</CONTENT>");
		}
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/** The merged messages as JSON (the content already is). */

	public String toJson() {

		return content;

	}
}
