package util;

import app.util.ToastUtil;

/** Toasts under the name AppToast; see app.util.ToastUtil. */
public class AppToast extends ToastUtil {
}
