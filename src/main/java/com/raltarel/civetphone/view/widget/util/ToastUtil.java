package com.raltarel.civetphone.view.widget.util;

/** Toasts under this package's name for them; see app.util.ToastUtil. */
public class ToastUtil extends app.util.ToastUtil {
}
