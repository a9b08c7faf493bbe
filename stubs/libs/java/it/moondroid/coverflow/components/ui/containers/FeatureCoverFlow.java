// Stand-in for the cover-flow widget (it.moondroid.coverflow, not served): the adapter's items in a plain horizontal strip, no 3D effect.
package it.moondroid.coverflow.components.ui.containers;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

@SuppressWarnings("deprecation")
public class FeatureCoverFlow extends Gallery {
    public interface OnScrollPositionListener {
        void onScrolledToPosition(int position);

        void onScrolling();
    }

    private OnScrollPositionListener scrollPositionListener;

    public FeatureCoverFlow(Context context) {
        this(context, null);
    }

    public FeatureCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (scrollPositionListener != null) {
                    scrollPositionListener.onScrolledToPosition(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** The library lays out items whatever params their adapter gives them; the strip hands each its own kind. */
    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter == null ? null : new BaseAdapter() {
            {
                adapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = adapter.getView(position, convertView, parent);
                ViewGroup.LayoutParams params = item.getLayoutParams();
                if (params != null && !(params instanceof Gallery.LayoutParams)) {
                    item.setLayoutParams(new Gallery.LayoutParams(params.width, params.height));
                }
                return item;
            }
        });
    }

    public void setOnScrollPositionListener(OnScrollPositionListener listener) {
        scrollPositionListener = listener;
    }

    /** The library's scroll-to-position call (its obfuscated name): moves the strip to the item. */
    public void a(int position) {
        setSelection(position, true);
    }

    /** The library's centre-on-position call (its obfuscated name): shows the item in the middle. */
    public void b(int position) {
        setSelection(position);
    }

    public void setSeletedItemPosition(int position) {
        setSelection(position);
    }
}
