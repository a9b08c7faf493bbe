/*
 * Carries a sticker or emoji reference: a resource flag, emoji uuid, optional local file path,
 * url, title and package name, which appendFields writes into toXml's payload. The no-argument
 * constructor sets type emoji; the other takes its type from the caller. Only filePath is
 * CDATA-wrapped.
 */
package app.message;

import util.StringUtil;

public class EmojiMsg extends BaseMsg {

	private static final long serialVersionUID = 1L;
	public String url;
	public String emojiUuid;
	public String title;
	public String pkgName;
	public String filePath;
	/**
	 * Defaults to 1, so RES is written unless res is set to 0.
	 */
	public int res = 1;
	
	public EmojiMsg(MsgType type){
		this.type = type;
	}

	public void setRes(int res) {
		this.res = res;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void appendFields(StringBuilder xml) {
        if (res != 0) {
            xml.append("<RES>").append(res).append("</RES>");
        }
        if (emojiUuid != null) {
            xml.append("<UUID>").append(emojiUuid).append("</UUID>");
        }
        // FILEPATH is written only when StringUtil.hasValue accepts the path, and it is wrapped in
        // CDATA.
        if(StringUtil.hasValue(filePath)) {
        	xml.append("<FILEPATH>");
        	xml.append(StringUtil.wrapCdata(filePath));
        	xml.append("</FILEPATH>");
        }
        
        if (url != null) {
            // url, title and pkgName are appended without escaping or CDATA, so the caller must
            // supply text that is valid inside XML.
            xml.append("<URL>").append(url).append("</URL>");
        }
        if (title != null) {
            xml.append("<TITLE>").append(title).append("</TITLE>");
        }
        if (pkgName != null) {
            xml.append("<PKGNAME>").append(pkgName).append("</PKGNAME>");
        }
        
	}

	/**
     * @return the emojiUuid
     */
    public String getEmojiUuid() {
        return emojiUuid;
    }

    /**
     * @return the filePath
     */
    public String getFilePath() {
        return filePath;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Leaves out filePath and msgId.
        return "EmojiMsgBean [url=" + url + ", emojiUUID=" + emojiUuid
                + ", title=" + title + ", pkgName=" + pkgName + ", type="
                + type + ",res="+res+", level=" + level + "]";
    }

	/**
     * @return the pkgName
     */
    public String getPkgName() {
        return pkgName;
    }

    /**
     * @return the res
     */
    public int getRes() {
        return res;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param emojiUuid the emojiUuid to set
     */
    public void setEmojiUuid(String emojiUuid) {
        this.emojiUuid = emojiUuid;
    }

    /**
     * @param filePath the filePath to set
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * @param pkgName the pkgName to set
     */
    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

	public EmojiMsg(){
		this.type = MsgType.emoji;
	}
	
}
