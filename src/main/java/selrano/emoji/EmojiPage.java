/*
 * Describes one emoji page: its ordering numbers, display name, emoji items and their format, plus
 * uuid fields for pages that come from a package.
 */
package selrano.emoji;

import java.util.ArrayList;
import java.util.List;

public class EmojiPage {
	public int pageRank;
	public int pageSize;
	public int pageIndex;
	/** Pages in the package and the package's place among the packages. */
	public int pageCount;
	public int packageIndex;
	public String pageName;
	public List<EmojiItem> items = new ArrayList<>();

	public EmojiFormat format;

	public enum EmojiFormat {
		normal, png, pic, gif
	}
	public int getPageRank(){
		return pageRank;
	}
	public List<EmojiItem> getItems() {
		return items;
	}
	/** A package's page goes by its uuid. */
	public String getPageName() {
		// Falls back to pageUuid when no name is set, and returns null if neither is set.
		return pageName != null ? pageName : pageUuid;
	}
	public int getPageSize() {
		return pageSize;
	}
	public int getPageIndex() {
		return pageIndex;
	}
	
	public EmojiFormat getFormat() {
		return format;
	}
	public void setPageRank(int value){
		this.pageRank = value;
	}

	/**
	 * Keeps the given list itself, so changes the caller later makes to it show up in getItems and
	 * getEmojis.
	 */
	public void setItems(List<EmojiItem> items) {
		this.items = items;
	}
	public void setIgnored(String ignored){

	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setFormat(EmojiFormat format) {
		this.format = format;
	}

	/** The page's own uuid and its package's. */
	public String pageUuid, pkgUuid;

	public String getPageUuid() {
		return pageUuid;
	}

	public void setPageUuid(String pageUuid) {
		this.pageUuid = pageUuid;
	}

	public void setPkgUuid(String pkgUuid) {
		this.pkgUuid = pkgUuid;
	}

	/**
	 * Writes the same field as setFormat.
	 */
	public void setPageType(EmojiFormat format) {
		this.format = format;
	}

	/**
	 * Returns the same list as getItems.
	 */
	public List<EmojiItem> getEmojis() {
		return items;
	}
}
