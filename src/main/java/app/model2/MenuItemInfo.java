/*
 * Describes one menu function in serializable form: ids, a name with a name resource id and a
 * default name, an image by address or resource, an action address, a module, an unread count and
 * a status. Alias setters further down let menu and public-account code fill these fields under
 * their own names, so one field can be written by several methods.
 */
package app.model2;

import java.io.Serializable;

public class MenuItemInfo implements Serializable {

	public int id;
	/**
	 * label starts at 0 and status starts at 1; setType(int) also writes label.
	 */
	public int label = 0;
	public String expireDate;
	public String oaFuncId;
	public String name;
	/**
	 * nameRes has setNameRes and setTitleRes but no getter, so it is read only through the field
	 * and toString.
	 */
	public int nameRes;
	public String defaultName;
	public String imageUrl;
	/**
	 * imageRes has a getter but no setter, so it is written only through the field.
	 */
	public int imageRes;
	public String actionUrl;
	/**
	 * auto, updateTime, unread, statusString and menuList have no accessors; they are reached
	 * through the fields and toString.
	 */
	public boolean auto = false;
	public String updateTime = "";
	public String moduleId;
	public int unread;
	public int status = 1;
	public String statusString = "";
	public String menuList = "";
	public MenuItemInfo() {}

	public String getActionUrl() {
		return this.actionUrl;
	}

	public String getDefaultName() {
		return this.defaultName;
	}

	public String getExpireDate() {
		return this.expireDate;
	}

	public int getId() {
		return this.id;
	}

	public int getImageRes() {
		return this.imageRes;
	}

	public String getImageUrl() {
		return this.imageUrl;
	}

	public int getLabel() {
		return this.label;
	}

	public String getModuleId() {
		return this.moduleId;
	}

	public String getName() {
		return this.name;
	}

	public String getOaFuncId() {
		return this.oaFuncId;
	}

	public int getStatus() {
		return this.status;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public void setDefaultName(String defaultName) {
		this.defaultName = defaultName;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}


	public void setLabel(int label) {
		this.label = label;
	}


	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNameRes(int nameRes) {
		this.nameRes = nameRes;
	}

	public void setOaFuncId(String oaFuncId) {
		this.oaFuncId = oaFuncId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "OaMenuItem{" +
				"id=" + id +
				", label=" + label +
				", expireDate='" + expireDate + '\'' +
				", oaFuncId='" + oaFuncId + '\'' +
				", name='" + name + '\'' +
				", defaultName='" + defaultName + '\'' +
				", nameRes=" + nameRes +
				", imageUrl='" + imageUrl + '\'' +
				", imageRes=" + imageRes +
				", actionUrl='" + actionUrl + '\'' +
				", auto=" + auto +
				", updateTime='" + updateTime + '\'' +
				", moduleId='" + moduleId + '\'' +
				", unread=" + unread +
				", status=" + status +
				", statusString='" + statusString + '\'' +
				", menuList='" + menuList + '\'' +
				'}';
	}

	/**
	 * Fills only the function id, name, image address and action address; id stays 0, label 0 and
	 * status 1 from the field initializers.
	 */
	public MenuItemInfo(String oaFuncId, String name, String imageUrl, String actionUrl) {
		this.oaFuncId = oaFuncId;
		this.name = name;
		this.imageUrl = imageUrl;
		this.actionUrl = actionUrl;
	}

	/*
	 * The names the menu code uses: the menu id is oaFuncId, the kind (block) moduleId, the title's
	 * string resource nameRes and the numeric type label.
	 */
	public String getMenuId() {
		return oaFuncId;
	}

	/**
	 * setBlockId and setType(String) both write moduleId.
	 */
	public void setBlockId(String blockId) {
		this.moduleId = blockId;
	}

	/**
	 * The two overloads write different fields: setType("5") sets moduleId, while setType(5) sets
	 * label.
	 */
	public void setType(String type) {
		this.moduleId = type;
	}

	public void setType(int type) {
		this.label = type;
	}

	public void setTitleRes(int titleRes) {
		this.nameRes = titleRes;
	}

	/*
	 * A public account shown as a menu function: its id is oaFuncId, its icon imageUrl, its
	 * description defaultName and its link actionUrl.
	 */
	public void setChannelId(String channelId) {
		// setChannelId, setMenuId and setOaFuncId all write oaFuncId, so the last call wins.
		this.oaFuncId = channelId;
	}

	public void setIcon(String icon) {
		this.imageUrl = icon;
	}

	public void setDescription(String description) {
		// Stores the description in defaultName, so getDefaultName returns it.
		this.defaultName = description;
	}

	public void setUrl(String url) {
		// Writes the same field as setActionUrl.
		this.actionUrl = url;
	}

	public void setMenuId(String menuId) {
		this.oaFuncId = menuId;
	}
}
