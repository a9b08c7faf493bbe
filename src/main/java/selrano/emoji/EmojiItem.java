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

	/** A package's emoji has no url of its own: its file comes in the package. */
	public EmojiItem(String pageUuid) {
		this.pageUuid = pageUuid;
		this.emojiUrl = "";
	}

	/** The package, whose folder (its key) holds the emoji's file. */
	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
		this.emojiKey = pkgName;
	}

	public void setPkgUuid(String pkgUuid) {
		this.pkgUuid = pkgUuid;
	}

	public void setRes(int res) {
		this.res = res;
	}

	/** The uuid names the emoji's file in its package's folder. */
	public void setUuid(String uuid) {
		this.uuid = uuid;
		this.emojiPath = uuid;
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



	// The names the message senders use for the same fields.

	public EmojiPage.EmojiFormat getKind() {
		return emojiFormat;
	}

	public String getUrl() {
		return emojiUrl;
	}

	public String getPath() {
		return emojiPath;
	}

	public String getName() {
		return emojiName;
	}

	/** The package the emoji belongs to: its uuid, or the key of its folder. */
	public String getPackageId() {
		return pkgUuid != null ? pkgUuid : emojiKey;
	}

	/** The emoji's code: a package emoji's uuid, else its name. */
	public String getCode() {
		return uuid != null ? uuid : emojiName;
	}

	/** The resource type of a package emoji (2: animated); 0 for others. */
	public int getEmojiType() {
		return res;
	}

	/** The last part of the emoji's path, e.g. "smile.png". */
	public String getFileName() {
		if (emojiPath == null) return null;
		return emojiPath.substring(emojiPath.lastIndexOf('/') + 1);
	}

	/** Bytes of the emoji's file in its package folder (favorites: "favorite"); 0 when not stored. */
	public long getSize() {
		if (emojiPath == null) return 0;
		String folder = emojiKey != null ? emojiKey : "favorite";
		java.io.File file = new java.io.File(selrano.config.AppConstant.appFilesPath + java.io.File.separator
				+ app.util.ImageUtils.emojiDir + java.io.File.separator + folder + java.io.File.separator + emojiPath);
		return file.exists() ? file.length() : 0;
	}
}
