package com.raltarel.civetphone.app.fragment;

/**
 * A page of the moods screen (MoodShowActivity): hot, friends' and my moods. The screen asks a
 * page to load its moods again after comments changed, and tells it when it is shown.
 */
public abstract class MoodFragment extends BaseFragment {

    /** Loads the page's moods again from the server. */
    public void reloadMoods() {
    }

    /** The page was brought to the front by its tab. */
    public void onPageShown() {
    }
}
