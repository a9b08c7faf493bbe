package com.raltarel.civetphone.app.ui;

/**
 * Base of the screens with the app's top bar: the title view and back button that
 * {@link BaseActivity#initTopBar(String)} binds, and the shared login and chat-list state.
 */
public class BaseTopBarActivity extends BaseActivity {
}
