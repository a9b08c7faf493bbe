/*
 * A theme post with title, binary value, owner, date, link and image url. appendFields writes each
 * non-null field as its own element in the order TITLE, BINVAL, OWNER, DATE, LINK, IMGURL.
 */
package app.message;

import util.StringUtil;

public class ThemeMessage extends BaseMsg {
	private static final long serialVersionUID = 1L;
	public String title;
	public String binValue;
	public String link;
	public String owner;
	public String date;
	public String imgUrl;

	public ThemeMessage() {
		this.type = MsgType.theme;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void appendFields(StringBuilder xml) {
		if (this.title != null) {
			xml.append("<TITLE>");
			// TITLE, OWNER and LINK go through StringUtil.wrapCdata. BINVAL, DATE and IMGURL are
			// appended as stored, so those strings must already be valid element text.
			xml.append(StringUtil.wrapCdata(getTitle()));
			xml.append("</TITLE>");
		}

		// A null field omits its element, but an empty string still writes an empty one.
		if (this.binValue != null) {
			xml.append("<BINVAL>");
			xml.append(this.binValue);
			xml.append("</BINVAL>");
		}

		if (this.owner != null) {
			xml.append("<OWNER>");
			xml.append(StringUtil.wrapCdata(getOwner()));
			xml.append("</OWNER>");
		}

		if (this.date != null) {
			xml.append("<DATE>");
			xml.append(this.date);
			xml.append("</DATE>");
		}

		if (this.link != null) {
			xml.append("<LINK>");
			xml.append(StringUtil.wrapCdata(getLink()));
			xml.append("</LINK>");
		}

		if (this.imgUrl != null) {
			xml.append("<IMGURL>");
			xml.append(this.imgUrl);
			xml.append("</IMGURL>");
		}
	}

	public String getBinValue() {
		return binValue;
	}

	public String getDate() {
		return date;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getLink() {
		return link;
	}

	public String getOwner() {
		return owner;
	}

	public String getTitle() {
		return title;
	}

	public void setBinValue(String binValue) {
		this.binValue = binValue;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
