package selrano.emoji;

/**
 * The format is set only by the constructor and has no setter. Rank starts at 1, and the string
 * fields stay null until set.
 */
public class EmojiItem {
	public String emojiKey,emojiUrl,emojiPath,emojiName;
	public int emojiRank = 1;
	public EmojiPage.EmojiFormat emojiFormat;
	
	public EmojiItem(EmojiPage.EmojiFormat emojiFormat) {
		this.emojiFormat = emojiFormat;
	}

	/** An emoji of a package page: the page's uuid, the package, its resource number and own uuid. */
	public String pageUuid, pkgName, pkgUuid, uuid;
	public int res;

	public EmojiItem(String pageUuid) {
		this.pageUuid = pageUuid;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setPkgUuid(String pkgUuid) {
		this.pkgUuid = pkgUuid;
	}

	public void setRes(int res) {
		this.res = res;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setName(String name) {
		this.emojiName = name;
	}
	
	public String getEmojiKey() {
		return emojiKey;
	}
	public String getEmojiUrl() {
		return emojiUrl;
	}
	public String getEmojiPath() {
		return emojiPath;
	}
	public String getEmojiName() {
		return emojiName;
	}
	public int getRank(){
		return emojiRank;
	}
	public EmojiPage.EmojiFormat getFormat() {
		return emojiFormat;
	}
	
	public void setEmojiKey(String emojiKey) {
		this.emojiKey = emojiKey;
	}
	public void setEmojiUrl(String emojiUrl) {
		this.emojiUrl = emojiUrl;
	}
	public void setEmojiPath(String emojiPath) {
		this.emojiPath = emojiPath;
	}
	public void setEmojiName(String emojiName) {
		this.emojiName = emojiName;
	}
	public void setRank(int emojiRank){
		this.emojiRank = emojiRank;
	}
	public void setIndex(int id){
	}


}
