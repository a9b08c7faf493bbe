package delegate;

import com.raltarel.civetphone.app.adapter.recycler.ViewHolder;

/**
 * One kind of row in a multi-type list: its layout, which items it shows, and how it binds one.
 */
public interface ItemViewDelegate<T> {
    int getLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T item, int position);
}
