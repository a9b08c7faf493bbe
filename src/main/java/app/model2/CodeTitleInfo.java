package app.model2;

/**
 * A code and title with an int sortOrder that starts at 0.
 */
public class CodeTitleInfo {
	public int sortOrder;
	public String title;
	public String code;
	public CodeTitleInfo() {
	}

	public String getCode() {
		return code;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public String getTitle() {
		return title;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/*
	 * The names of the backup screen: getBackupTime() the backup's time (the code), getResultCode() the result code,
	 * getBackupPath() its address (the title), as BackupClient sets them.
	 */
	public String getBackupTime() {
		return code;
	}

	public int getResultCode() {
		return sortOrder;
	}

	public String getBackupPath() {
		return title;
	}
}
