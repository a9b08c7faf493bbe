package com.raltarel.civetphone.model.bean;

import java.util.List;

/** A catalog of the public service platform screen: its name and its platforms. */
public class PlatformGroup {

    public String name;
    public List platforms;

    public PlatformGroup(String name, List platforms) {
        this.name = name;
        this.platforms = platforms;
    }
}
