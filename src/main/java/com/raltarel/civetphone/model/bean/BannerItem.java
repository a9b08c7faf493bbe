package com.raltarel.civetphone.model.bean;

/** A banner of the game list: its image and link. */
public class BannerItem {

    public String imageUrl;

    public String url;
}
