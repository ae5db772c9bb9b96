/*
 * Sets up process-wide state when the app starts: a static handle to itself and the shared image
 * loader.
 */
package com.evrovex.secret;

import android.app.Application;

import com.android.volley.toolbox.Volley;
import com.evrovex.cache.ImageCacheManager;

/**
 * 应用程序入口，保存全局实例并初始化图片缓存
 */
public class LekuApplication extends Application {

	private static LekuApplication instance;

	public static LekuApplication getApplicationInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so getApplicationInstance is non-null for later code; the image cache gets its
		// Volley queue here, before any activity is created.
		instance = this;
		ImageCacheManager.getInstance().init(Volley.newRequestQueue(this));
	}
}
