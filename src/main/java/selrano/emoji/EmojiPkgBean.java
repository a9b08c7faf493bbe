/*
 * Holds one emoji package: its ids and rank, name, uuid, url, preview, pages and folder data.
 * Several getter and setter pairs under short names read and write the same fields as the long
 * ones.
 */
package selrano.emoji;

import java.util.ArrayList;
import java.util.List;

public class EmojiPkgBean {
	/**
	 * pkgId is set to 0 explicitly; index and rankId keep Java's default of 0.
	 */
	public int pkgId = 0 , index, rankId;
	/**
	 * Only emojiIconPreview starts as an empty string; the other three start null.
	 */
	public String emojiPkgName, emojiPkgUUID, emojiUrl, emojiIconPreview = "";
	public List<EmojiPage> pages = new ArrayList<>();
	public int spoor = 0;


	public List<EmojiPage> getPages() {
		return pages;
	}
	public String getEmojiPkgName() {
		return emojiPkgName;
	}
	public String getEmojiPkgUUID() {
		return emojiPkgUUID;
	}
	public String getEmojiUrl() {
		return emojiUrl;
	}

	public String getEmojiIconPreview() {
		return emojiIconPreview;
	}

	public int getPkgId() {
		return pkgId;
	}

	public int getRankId() {
		return rankId;
	}

	public int getSpoor() {
		return spoor;
	}

	public void setEmojiPkgName(String emojiPkgName) {
		this.emojiPkgName = emojiPkgName;
	}

	public void setEmojiPkgUUID(String emojiPkgUUID) {
		this.emojiPkgUUID = emojiPkgUUID;
	}

	public void setEmojiUrl(String emojiUrl) {
		this.emojiUrl = emojiUrl;
	}

	public void setEmojiIconPreview(String emojiIconPreview) {
		this.emojiIconPreview = emojiIconPreview;
	}

	public void setPkgId(int pkgId) {
		this.pkgId = pkgId;
	}

	public void setRankId(int rankId) {
		this.rankId = rankId;
	}

	public void setSpoor(int spoor) {
		this.spoor = spoor;
	}

	@Override
	public String toString() {
		// pages prints through List.toString. EmojiPage defines no toString, so each page shows in
		// Object's default form.
		return "EmojiPkgBean{" +
				"id=" + pkgId +
				", index=" + index +
				", emojiPkgName='" + emojiPkgName + '\'' +
				", emojiPkgUUID='" + emojiPkgUUID + '\'' +
				", emojiUrl='" + emojiUrl + '\'' +
				", rank_id=" + rankId +
				", EmojiPageBeans=" + pages +
				", spoor=" + spoor +
				", emojisiconpreview='" + emojiIconPreview + '\'' +
				'}';
	}

	/** Its big picture and its folder; where the package's files lie is its url. */
	public String bigPic, dir;

	/**
	 * basePath, url and emojiUrl are one field, so setBasePath changes what getUrl and getEmojiUrl
	 * return.
	 */
	public String getBasePath() {
		return emojiUrl;
	}

	public void setBasePath(String basePath) {
		this.emojiUrl = basePath;
	}

	public void setBigPic(String bigPic) {
		this.bigPic = bigPic;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	/** The package name, uuid, url and preview under their short names. */
	public String getName() {
		return emojiPkgName;
	}

	/**
	 * setName and setPkgName both write emojiPkgName, the field that getEmojiPkgName reads.
	 */
	public void setName(String name) {
		emojiPkgName = name;
	}

	public String getPkgName() {
		return emojiPkgName;
	}

	public void setPkgName(String name) {
		emojiPkgName = name;
	}

	public String getPkgUuid() {
		return emojiPkgUUID;
	}

	/**
	 * setUuid writes emojiPkgUUID, the field that getPkgUuid and getEmojiPkgUUID read.
	 */
	public void setUuid(String uuid) {
		emojiPkgUUID = uuid;
	}

	public String getUrl() {
		return emojiUrl;
	}

	public void setUrl(String url) {
		emojiUrl = url;
	}

	public void setIconPreview(String preview) {
		emojiIconPreview = preview;
	}
}
