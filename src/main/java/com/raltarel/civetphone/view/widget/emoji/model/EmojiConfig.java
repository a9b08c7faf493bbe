package com.raltarel.civetphone.view.widget.emoji.model;

import java.util.ArrayList;
import java.util.List;

import selrano.emoji.EmojiPage;

/** An emoji package: its name and pages (filled from the package's XML). */
public class EmojiConfig {
	public String name;
	public List<EmojiPage> pages = new ArrayList<>();
}
