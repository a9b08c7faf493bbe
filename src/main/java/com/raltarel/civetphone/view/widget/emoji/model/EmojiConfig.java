package com.raltarel.civetphone.view.widget.emoji.model;

public class EmojiConfig {
}
