package com.raltarel.view.widget;

import app.util.ToastUtil;

/** Toasts under the name SelranoToast; see app.util.ToastUtil. */
public class SelranoToast extends ToastUtil {
}
