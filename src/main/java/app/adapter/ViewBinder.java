/*
 * Binds one data item of type T to a view inflated from its layout resource.
 */
package app.adapter;

import android.view.View;

import androidx.annotation.LayoutRes;

/**
 * 数据绑定者
 */
public interface ViewBinder<T> {

    @LayoutRes
    int getLayoutRes();

    void bindView(View view, T data, int viewLayoutPosition);

}
