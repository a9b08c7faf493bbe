package com.raltarel.civetphone.view.widget.FriendView;

import android.graphics.Bitmap;
import androidx.collection.LruCache;

/**
 * LRU Cache，最近最少使用 (Least Recently Used)缓存策略。
 */
public class BitmapLRUCache extends LruCache<Object,Bitmap> {
	
		@Override
		protected int sizeOf(Object key, Bitmap value) {
			// Weight is the bitmap's byte size rather than one per entry, e.g. 100 rows of 400
			// bytes weigh 40000.
			final int cacheSize=value.getHeight()*value.getRowBytes();//只跟图片大小有关，跟张数无关
			return cacheSize;
		}

		protected BitmapLRUCache() {
			// One eighth of the heap, in bytes as sizeOf weighs entries.
			super((int) (Runtime.getRuntime().maxMemory() / 8));
		}

}
