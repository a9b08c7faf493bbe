package delegate;

import android.util.SparseArray;

import com.raltarel.civetphone.app.adapter.recycler.ViewHolder;

/**
 * The delegates of a multi-type list by view type: finds the type of an item (the delegate that
 * takes it) and lets that delegate bind it.
 */
public class ItemViewDelegateManager<T> {
    /** A row clicked as a whole. */
    public static final int TYPE_CLICKABLE = ContactItemType.MIDDLE;
    /** A title row without listeners. */
    public static final int TYPE_SECTION = ContactItemType.TOP;
    /** A row of contact actions (chat, call, info). */
    public static final int TYPE_CONTACT = ContactItemType.BOTTOM;

    private final SparseArray<ItemViewDelegate<T>> delegates = new SparseArray<ItemViewDelegate<T>>();

    public ItemViewDelegateManager<T> addDelegate(int viewType, ItemViewDelegate<T> delegate) {
        delegates.put(viewType, delegate);
        return this;
    }

    public ItemViewDelegate<T> getDelegate(int viewType) {
        return delegates.get(viewType);
    }

    public int getItemViewType(T item, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.valueAt(i).isForViewType(item, position)) {
                return delegates.keyAt(i);
            }
        }
        throw new IllegalArgumentException("No delegate for the item at position " + position);
    }

    public void convert(ViewHolder holder, T item, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(item, position)) {
                delegate.convert(holder, item, position);
                return;
            }
        }
        throw new IllegalArgumentException("No delegate for the item at position " + position);
    }
}
