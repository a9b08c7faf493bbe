/*
 * A registration screen whose entire behavior comes from RegisterActivityBase.
 */
package com.raltarel.civetphone.app.ui;

public class RegisterActivity extends RegisterActivityBase {

}
