package com.raltarel.civetphone.model.bean;

/** A row of the mood detail's menu (as ClickableItem). */
public class MenuItem2 extends app.model2.ClickableItem {


}
