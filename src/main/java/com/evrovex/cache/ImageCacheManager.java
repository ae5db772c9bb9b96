/*
 * Provides one shared Volley ImageLoader backed by an in-memory LRU bitmap cache keyed by URL.
 * init must run before getImageLoader is used, because the loader is null until then.
 */
package com.evrovex.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

/**
 * 图片缓存管理：Volley ImageLoader + 内存缓存
 */
public class ImageCacheManager {

	private static ImageCacheManager instance;

	private ImageLoader mImageLoader;

	/** 内存缓存，按图片字节数计，最大为可用内存的1/8 */
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Size is counted in bytes to match the byte limit; with a 256 MB heap limit the cache
			// holds up to 32 MB of bitmaps.
			return bitmap.getByteCount();
		}
	};

	/**
	 * synchronized stops two threads from each creating an instance.
	 */
	public static synchronized ImageCacheManager getInstance() {
		if (instance == null) {
			instance = new ImageCacheManager();
		}
		return instance;
	}

	/**
	 * 用请求队列初始化ImageLoader(LekuApplication启动时调用)
	 */
	public void init(RequestQueue queue) {
		// Each call replaces the loader but keeps the same cache, so bitmaps already cached remain
		// available.
		mImageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return mCache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				mCache.put(url, bitmap);
			}
		});
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
