package com.raltarel.view.widget;

import app.util.ToastUtil;

/** Toasts under the name CustomToast; see app.util.ToastUtil. */
public class CustomToast extends ToastUtil {
}
