package menu;

import java.io.Serializable;
import java.util.List;

/**
 * One menu entry of a public service account, as the server sends it (Menu elements) and as the
 * action_menu table stores it. The server's MenuName/MenuCode/MenuAction/MenuUrl and LastModifyTime
 * fill the same fields that the cache reads back as name/code/action/url and update time; the
 * sub-menus are the children. status carries the isSub result of a follow/unfollow request.
 */
public class PublicSrvMenu implements Serializable {

	private static final long serialVersionUID = 1L;

	public String publicId;
	public String name;
	public String code;
	public String action;
	public String url;
	public Float index;
	public Float parentIndex;
	public String updateTime;
	public int status;
	public List<PublicSrvMenu> children;

	public String getPublicId() {
		return publicId;
	}

	public void setPublicId(String publicId) {
		this.publicId = publicId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMenuName() {
		return name;
	}

	public void setMenuName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMenuCode() {
		return code;
	}

	public void setMenuCode(String code) {
		this.code = code;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getMenuAction() {
		return action;
	}

	public void setMenuAction(String action) {
		this.action = action;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMenuUrl() {
		return url;
	}

	public void setMenuUrl(String url) {
		this.url = url;
	}

	public Float getIndex() {
		return index;
	}

	public void setIndex(float index) {
		this.index = index;
	}

	public Float getParentIndex() {
		return parentIndex;
	}

	public void setParentIndex(float parentIndex) {
		this.parentIndex = parentIndex;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setModifyTime(String modifyTime) {
		this.updateTime = modifyTime;
	}

	public int getStatus() {
		return status;
	}

	public void setIsSub(int isSub) {
		this.status = isSub;
	}

	public List<PublicSrvMenu> getChildren() {
		return children;
	}

	public void setChildren(List<PublicSrvMenu> children) {
		this.children = children;
	}

	public List<PublicSrvMenu> getSubMenus() {
		return children;
	}

	public void setSubMenus(List<PublicSrvMenu> subMenus) {
		this.children = subMenus;
	}

	public int getResultCode() {
		return status;
	}
}
