package com.raltarel.civetphone.app.fragment;

/** The screen that holds the more button of the top bar; the more tab binds or hides it. */
public interface MoreButtonHost {

    void bindMoreButton();

    void hideMoreButton();
}
