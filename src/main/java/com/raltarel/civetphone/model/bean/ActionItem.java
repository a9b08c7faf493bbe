package com.raltarel.civetphone.model.bean;

/** An action of a post's result menu: its title and what it does. */
public class ActionItem {

    public String title;

    public Runnable action;
}
