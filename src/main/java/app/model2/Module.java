/*
 * Describes one screen block: an int row id, a string module id, a title id, a default title, a
 * row count, a status and an enable flag. The names do not map one to one: getId and setId(String)
 * use moduleId, while setId(int) and getRowId use the int id field.
 */
package app.model2;

public class Module {
    public int id;
    public String moduleId;
    public String titleId;
    public  String defaultTitle;
    public int rows;
    public int status;
    /**
     * Defaults to 1, so a block counts as enabled unless setIsenable changes it.
     */
    public int isenable = 1;

    public  String  getDefaultTitle() {
        return defaultTitle;
    }

    /** The block's id (e.g. "OA_btns"), the module id. */
    public String getId() {
        return moduleId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public int getRows() {
        return rows;
    }

    public int getStatus() {
        return status;
    }

    public String getTitleId() {
        return titleId;
    }

    public int getIsenable(){
        return isenable;
    }

    public void setDefaultTitle(String defaultTitle) {
        this.defaultTitle = defaultTitle;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsenable(int isenable) {
        this.isenable = isenable;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    @Override
    public String toString() {
        return "Module{" +
                "id=" + id +
                ", moduleId='" + moduleId + '\'' +
                ", titleId='" + titleId + '\'' +
                ", defaultTitle='" + defaultTitle + '\'' +
                ", rows=" + rows +
                ", status=" + status +
                ", isenable=" + isenable +
                '}';
    }

    /**
     * Alias of setDefaultTitle; both write defaultTitle.
     */
    public void setTitle(String title) {
        this.defaultTitle = title;
    }

    /**
     * Overload resolution picks this method for a String argument, so setId("5") sets moduleId
     * while setId(5) sets the int row id.
     */
    public void setId(String blockId) {
        this.moduleId = blockId;
    }

    /** The row id of the stored group. */
    public int getRowId() {
        return id;
    }
}
