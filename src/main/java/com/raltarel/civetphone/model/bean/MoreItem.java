package com.raltarel.civetphone.model.bean;

/** An entry of the "more" page: its id, name, icon (a drawable's name) and type. */
public class MoreItem {

	public int id;
	public String name;
	public String iconName;
	public int type;
}
