package com.raltarel.civetphone.view.widget.emoji.model;

import selrano.emoji.EmojiPage;

/** The formats of an emoji (the EmojiPage.EmojiFormat values). */
public final class EmojiType {

    public static final EmojiPage.EmojiFormat normal = EmojiPage.EmojiFormat.normal;
    public static final EmojiPage.EmojiFormat png = EmojiPage.EmojiFormat.png;
    public static final EmojiPage.EmojiFormat pic = EmojiPage.EmojiFormat.pic;
    public static final EmojiPage.EmojiFormat gif = EmojiPage.EmojiFormat.gif;

    private EmojiType() {
    }
}
