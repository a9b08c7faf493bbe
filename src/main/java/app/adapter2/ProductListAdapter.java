/*
 * Adapts a list of Product items to ProductItem row widgets and treats a null list as empty.
 */
package app.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.raltarel.view.widget.ProductItem;

import java.util.List;

import model.Product;

/**
 * 产品列表中使用的Adapter
 */
public class ProductListAdapter extends BaseAdapter {

	public Context context;
	public List<Product> products;

	public ProductListAdapter(Context context, List<Product> products) {

		this.context = context;

		this.products = products;

	}

	@Override
	public int getCount() {

		return this.products == null ? 0 : this.products.size();

	}

	@Override
	public Object getItem(int position) {

		return this.products == null ? null : this.products.get(position);

	}

	@Override
	public long getItemId(int position) {

		return position;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Product product = this.products.get(position);

		// A new ProductItem is built and inflated only when no row is recycled; bindProduct then
		// fills either a fresh or a reused row with the current product and position.
		if (convertView == null) {

			convertView = new ProductItem(context, product);

			((ProductItem) convertView).inflateViews();

		}

		((ProductItem) convertView).bindProduct(product, position);

		return convertView;

	}

}
