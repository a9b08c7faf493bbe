/*
 * Gives each data position a view type and creates the binder for that type.
 */
package app.adapter;

/**
 * 如果是不同的view type，需要指定view holder的创建者
 */
public interface ViewHolderFactory<VH extends ViewBinder> {

    int getItemViewType(int dataPosition);

    VH createViewHolder(int viewType);

}
