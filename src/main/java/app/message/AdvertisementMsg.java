/*
 * Holds one advertisement or public-account article and writes it as XML elements inside the
 * envelope that BaseMsg.toXml builds, by way of appendFields. Titles are HTML-unescaped in
 * setTitle, get "+" written as "%2B" on output, and turn "%2B" back into "+" in getTitle, so a
 * plus sign survives the round trip. Many setters and getters are alternate names over the same
 * few fields (document, imgUrl, link, title, publishTime, binValue, msgId), so two of them can
 * overwrite each other's value.
 */
package app.message;

import org.apache.commons.lang.StringEscapeUtils;
import app.xmpp.StringUtils;

import util.StringUtil;

public class AdvertisementMsg extends BaseMsg {

	private static final long serialVersionUID = 1L;
	public String title;
	public String binValue;
	public String document;
	public String publishTime;
	public String imgUrl;
	public String link;
	/**
	 * company and publicId start as empty strings rather than null, so appendFields writes COMPANY
	 * and PUBLICID even when they were never set.
	 */
	public String company = "";
	public int sortOrder =0;
	public String extra;

	public String publicId = "";

	public AdvertisementMsg(MsgType type) {
		this.type = type;
	}

	public String getTitle() {
		// A null or blank title is returned as "" rather than null.
		if(StringUtil.isBlank(title)){
			return "";
		}
		// Reverses the encoding done in appendFields: a stored "a%2Bb" is read back as "a+b".
		return title.replace("%2B", "+");
	}

	public void setBinValue(String binValue) {
		this.binValue = binValue;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setDocument(String document) {
		this.document = document;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setLink(String link) {
		this.link = link;
	}
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setPublicId(String publicId) {
		this.publicId = publicId;
	}

	public void setTitle(String title) {
		// Entities are decoded on the way in, for example "&amp;" becomes "&"; setName writes
		// title without this step.
		this.title = StringEscapeUtils.unescapeHtml(title);
	}

	@Override
	public void appendFields(StringBuilder xml) {
		if (title != null) {
			// A plus sign is encoded before CDATA wrapping, so a title "C+" is sent as "C%2B".
			xml.append("<TITLE>").append(StringUtil.wrapCdata(title.replace("+", "%2B")))
					.append("</TITLE>");
		}
		// The image URL wins over binValue: when imgUrl has non-whitespace text, BINVAL is left
		// out even if binValue is set, while a whitespace-only imgUrl falls through to BINVAL.
		if (imgUrl != null && !imgUrl.trim().isEmpty()) {
			xml.append("<IMGURL>").append(StringUtil.wrapCdata(imgUrl)).append("</IMGURL>");
		} else if (binValue != null) {
			// binValue is appended as is, without CDATA wrapping.
			xml.append("<BINVAL>").append(binValue).append("</BINVAL>");
		}
		if (document != null) {
			xml.append("<DOCUMENT>").append(StringUtil.wrapCdata(document))
					.append("</DOCUMENT>");
		}
		if (link != null) {
			xml.append("<LINK>").append(StringUtil.wrapCdata(link)).append("</LINK>");
		}
		if (company != null) {
			xml.append("<COMPANY>").append(StringUtil.wrapCdata(company))
					.append("</COMPANY>");
		}
		if (publishTime != null) {
			// publishTime and publicId are appended without CDATA, unlike the text fields above.
			xml.append("<PUBLISHTIME>").append(publishTime).append("</PUBLISHTIME>");
		}
		if (publicId != null) {
			xml.append("<PUBLICID>").append(publicId).append("</PUBLICID>");
		}
	}

	public String getBinValue() {
		// The literal text "(null)" is treated like a missing value, so the getter returns null
		// for it.
		if(binValue!=null&&!binValue.equals("(null)")){
			return binValue;
		}
		return null;
	}

	public String getCompany() {
		return company;
	}

	@Override
	public String toString() {
		return "AdvertisementBean [title=" + title + ", binValue=" + binValue
				+ ", content=" + document + ", link=" + link + ", company="
				+ company + ", date=" + publishTime + "]";
	}

	public String getDocument() {
		return document;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getLink() {
		// The stored link is XML-unescaped on read, so getUrl and getLinkUrl return the unescaped
		// form, while appendFields writes the raw field.
		return StringUtils.unescapeFromXML(link);
	}
	public int getSortOrder() {
		return sortOrder;
	}
	public String getExtra() {
		return extra;
	}

	/*
	 * The names the screens use: the article text is document, its image imgUrl, its link link and
	 * its date publishTime.
	 */
	public String getContent() {
		return document;
	}

	public String getSummary() {
		return document;
	}

	public void setDesc(String desc) {
		this.document = desc;
	}

	public String getImage() {
		return imgUrl;
	}

	public String getImageUrl() {
		return imgUrl;
	}

	public void setCdnUrl(String cdnUrl) {
		this.imgUrl = cdnUrl;
	}

	public String getUrl() {
		return getLink();
	}

	public String getLinkUrl() {
		return getLink();
	}

	public void setUrl(String url) {
		this.link = url;
	}

	public void setName(String name) {
		// Sets title directly, skipping the HTML unescape that setTitle applies.
		this.title = name;
	}

	public String getDate() {
		return publishTime;
	}

	public void setTime(String time) {
		this.publishTime = time;
	}

	public String getPublicId() {
		return publicId;
	}

	/** The article's id on its public account: the message id. */

	public String getContentId() {

		// Reads BaseMsg's msgId, so setId, setMsgId and this getter all share one value.
		return getMsgId();

	}

	public void setId(String id) {
		setMsgId(id);
	}

	public void setImageUrl(String imageUrl) {
		this.imgUrl = imageUrl;
	}

	public void setUuid(String uuid) {
		// Stores into binValue, the same field that setBinValue sets and that appendFields writes
		// as BINVAL.
		this.binValue = uuid;
	}
}
