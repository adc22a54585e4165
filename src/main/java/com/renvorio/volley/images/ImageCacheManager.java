/*
 * On init, builds a Volley ImageLoader backed by an in-memory LRU cache keyed by URL, and hands it
 * out through one lazily created instance. init must follow RequestManager.init, because it takes
 * the shared request queue.
 */
package com.renvorio.volley.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Keeps decoded images in a memory cache whose size is counted in bytes, and hands out the
 * ImageLoader that uses it.
 */
public class ImageCacheManager {

	public enum CacheType {
		MEMORY
	}

	private static ImageCacheManager mInstance;
	private ImageLoader mImageLoader;

	public static ImageCacheManager getInstance() {
		if (mInstance == null) {
			mInstance = new ImageCacheManager();
		}
		return mInstance;
	}

	public void init(Context context, String uniqueName, int cacheSize,
			Bitmap.CompressFormat compressFormat, int quality, CacheType type) {
		// sizeOf counts each bitmap's bytes, so cacheSize is a byte budget: a 100 by 50 ARGB_8888
		// bitmap has 400 row bytes and weighs 20000.
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		mImageLoader = new ImageLoader(RequestManager.getRequestQueue(), new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	/**
	 * Null until init has run; each init replaces both the loader and its cache.
	 */
	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
