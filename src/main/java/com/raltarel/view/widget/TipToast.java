package com.raltarel.view.widget;

import app.util.ToastUtil;

/** Toasts under the name TipToast; see app.util.ToastUtil. */
public class TipToast extends ToastUtil {
}
