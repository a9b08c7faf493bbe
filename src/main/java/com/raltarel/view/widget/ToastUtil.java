package com.raltarel.view.widget;

/** Toasts under this package's name for them; see app.util.ToastUtil. */
public class ToastUtil extends app.util.ToastUtil {
}
