package com.raltarel.view.widget;

import app.util.ToastUtil;

/** Toasts under the name CommentUtil; see app.util.ToastUtil. */
public class CommentUtil extends ToastUtil {
}
