package com.raltarel.civetphone.model.bean;

/** The main screen's display settings: the list text size, the screen size and the language. */
public class UserSettings {

    public int languageType;

    public int listTextSize;

    public int screenWidth;

    public int screenHeight;
}
