/*
 * Holds one display area in serializable form: its id, name, numeric type, the MenuItemInfo
 * entries it lists and a row limit. It is filled through the five-argument constructor or by field
 * writes, and read back through getters.
 */
package app.model2;

import java.io.Serializable;
import java.util.List;

public class AreaListInfo implements Serializable {
	
	public String areaId;
	public String areaName;
	public int type;
	/**
	 * The constructor stores the caller's list by reference without copying it, so later changes
	 * to that list show here.
	 */
	public List<MenuItemInfo> itemList;
	public int maxRow;

	public AreaListInfo() {}
	
	public String getAreaId() {
		return areaId;
	}


	public String getAreaName() {
		return areaName;
	}


	public List<MenuItemInfo> getItemList() {
		return itemList;
	}


	public int getMaxRow() {
		return maxRow;
	}


	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		// The printout is labelled OaListInfo and uses area_id and max_row as keys. itemList
		// prints through each MenuItemInfo's own toString.
		return "OaListInfo{" + 
				"area_id=" + areaId +
				", area_name='" + areaName + '\'' +
				", type=" + type +
				", itemList=" + itemList +
				", max_row=" + maxRow +
				'}';
	}

	public AreaListInfo(String areaId, String areaName, int type, List<MenuItemInfo> itemList, int maxRow) {
		this.areaId = areaId;
		this.areaName = areaName;
		this.type = type;
		this.itemList = itemList;
		this.maxRow = maxRow;
	}
}
