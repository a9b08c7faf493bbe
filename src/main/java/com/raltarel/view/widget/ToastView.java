package com.raltarel.view.widget;

import app.util.ToastUtil;

/** Toasts under the name ToastView; see app.util.ToastUtil. */
public class ToastView extends ToastUtil {
}
