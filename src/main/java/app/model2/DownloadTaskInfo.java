/*
 * Describes one downloadable item by id, level, code, title, path, size and remark, with a plain
 * getter and setter for each.
 */
package app.model2;

public class DownloadTaskInfo {
	public int id;
	public int level;
	public String code;
	public String title;
	public String path;
	/**
	 * size is an int, so it can hold at most 2147483647. This class does not fix its unit.
	 */
	public int size;
	public String remark;

	public DownloadTaskInfo() {}

	public int getLevel() {
		return level;
	}

	public String getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	public int getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public int getSize() {
		return size;
	}

	public String getRemark() {
		return remark;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
