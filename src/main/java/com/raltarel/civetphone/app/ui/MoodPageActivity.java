/*
 * Adds no members; all its screen behaviour comes from BaseTopBarActivity.
 */
package com.raltarel.civetphone.app.ui;

public class MoodPageActivity extends BaseTopBarActivity{
}
