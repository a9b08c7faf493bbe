package com.raltarel.civetphone.model.bean.message;

import app.message.EmojiMsg;
import app.message.BaseMsg.MsgType;

/** An emoji or gif body (EmojiMsg) under the chat screens' name. */
public class EmojiMessage extends EmojiMsg {

	private static final long serialVersionUID = 1L;

	public EmojiMessage() {
		super();
	}

	public EmojiMessage(MsgType type) {
		super(type);
	}

	/** The emoji's package. */
	public String getPackageName() {
		return getPkgName();
	}

	public String getPackId() {
		return getPkgName();
	}

	/** The emoji's file name inside its package folder. */
	public String getFileName() {
		return title;
	}

	public void setFileName(String fileName) {
		setTitle(fileName);
	}

	public String getPath() {
		return getFilePath();
	}

	public void setPath(String path) {
		setFilePath(path);
	}

	public String getNetPath() {
		return getUrl();
	}

	public String getUuid() {
		return getEmojiUuid();
	}

	public int getResType() {
		return getRes();
	}

	public void setEmojiType(int resType) {
		setRes(resType);
	}

	public long size;

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setCode(String code) {

		setEmojiUuid(code);

	}

	public void setPackageId(String packageId) {

		setPkgName(packageId);

	}

	public void setName(String name) {

		setTitle(name);

	}

	/** Where the emoji comes from, written as RES (1: a local file). */
	public void setSourceType(int sourceType) {
		setRes(sourceType);
	}
}
