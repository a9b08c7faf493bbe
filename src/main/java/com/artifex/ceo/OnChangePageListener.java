/*
 * Callback fired when the displayed page number is moved.
 */
package com.artifex.ceo;

public interface OnChangePageListener {
    // 移动页码时调用
    public void onChangePage();
}
