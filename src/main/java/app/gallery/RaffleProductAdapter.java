/*
 * Feeds draw-product rows to a list and keeps a shared counter that every row receives when bound.
 * The first getView starts a daemon Timer that adds one to time every second. updateRaffleItems
 * swaps the list and copies its first item's server time onto the products cached in
 * RaffleMallFragment.listCache under the other key. If a timer is running it then stops it and
 * resets time to zero, so the next getView starts counting again.
 */
package app.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.raltarel.civetphone.app.fragment.RaffleMallFragment;
import com.raltarel.view.widget.RaffleProductItem;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import model.DrawProduct;

public class RaffleProductAdapter extends BaseAdapter {

	public Context context;
	/**
	 * Volatile because the timer thread increments it while getView reads it on the UI thread.
	 */
	public volatile long time = 0;
	/**
	 * 抽奖商品
	 */
	public List<DrawProduct> raffleItems;

	public Timer timer = null;
	/**
	 * One task instance is shared by the current timer. java.util.Timer rejects scheduling an
	 * already scheduled or cancelled task with IllegalStateException, so a fresh task is created
	 * whenever the timer is stopped.
	 */
	public TimerTask task = new TimerTask() {
		@Override
		public void run() {
			time++;
		}
	};

	public RaffleProductAdapter(Context context) {
		super();
		this.context = context;
	}

	public void updateRaffleItems(List<DrawProduct> items, String type) {
		this.raffleItems = items;
		this.notifyDataSetChanged();
		// Type "1" writes into cache key "0", and any other type into key "1".
		if (type.equals("1")) {
			if (items != null && items.size() > 0) {
				String serverTime = items.get(0).getServerTime();
				if(RaffleMallFragment.listCache != null && RaffleMallFragment.listCache.containsKey("0")){
					for (int i = 0; i < RaffleMallFragment.listCache.get("0")
							.size(); i++) {
						RaffleMallFragment.listCache.get("0").get(i)
								.setServerTime(serverTime);
						RaffleMallFragment.listCache.get("0").get(i)
								.getServerTime();
					}
				}
			}

		} else {
			if (items != null && items.size() > 0) {
				String serverTime = items.get(0).getServerTime();
				if(RaffleMallFragment.listCache != null && RaffleMallFragment.listCache.containsKey("1")){
					for (int i = 0; i < RaffleMallFragment.listCache.get("1")
							.size(); i++) {
						RaffleMallFragment.listCache.get("1").get(i)
								.setServerTime(serverTime);
						RaffleMallFragment.listCache.get("1").get(i)
								.getServerTime();
					}
				}
			}
		}
		// The reset happens only if a timer was running; otherwise time keeps its value and the
		// current task stays in use.
		if (timer != null) {
			timer.cancel();
			timer = null;
			task = new TimerTask() {
				@Override
				public void run() {
					time++;
				}
			};
			time = 0;
		}
	}

	@Override
	public int getCount() {
		return raffleItems == null ? 0 : raffleItems.size();
	}

	@Override
	public Object getItem(int position) {
		return raffleItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DrawProduct product = raffleItems.get(position);
		if (convertView == null) {
			// Only new rows are built with a product; recycled rows get theirs through bindProduct
			// below.
			convertView = new RaffleProductItem(context, product);
			((RaffleProductItem) convertView).initViews();
		}

		try {
			// Created lazily by the first row drawn after construction or after updateRaffleItems
			// stopped it; the 1000 ms delay and period make time count seconds.
			if (timer == null) {
				timer = new Timer(true);
				timer.schedule(task, 1000, 1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 初始化view
		((RaffleProductItem) convertView).bindProduct(product, position, time);
		return convertView;
	}

}
