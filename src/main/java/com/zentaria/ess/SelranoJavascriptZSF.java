/*
 * Ties the shared JavaScript bridge to a ZSFWebViewActivity, which it also keeps in a field.
 */
package com.zentaria.ess;

import com.raltarel.civetphone.app.javascript.SelranoJavascript;

public class SelranoJavascriptZSF extends SelranoJavascript {

	private ZSFWebViewActivity activity;
	
	public SelranoJavascriptZSF(ZSFWebViewActivity a) {
		super(a);
		activity = a;
	};
}
