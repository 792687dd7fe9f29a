/*
 * An Application subclass that exposes itself through a static instance set in onCreate. On first
 * request it builds the process-wide Volley queue, image loader, preferences wrapper and bookmark
 * database. Each getter creates its object once and returns that same object afterwards, so every
 * caller shares them.
 */
package com.app.saud.blogpress.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.app.saud.blogpress.utils.BookmarkDatabase;

public class AppController extends Application {

    /**
     * Null until the platform calls onCreate.
     */
    private static AppController instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private PrefManager prefManager;
    private BookmarkDatabase bookmarkDatabase;

    public static synchronized AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // LruCache counts entries by default, so at most 20 bitmaps stay cached and the least
            // recently used one is evicted first.
            final LruCache<String, Bitmap> cache = new LruCache<>(20);
            // The loader is built on the same queue, so image fetches go through that queue too.
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    public PrefManager getPrefManager() {
        if (prefManager == null) {
            prefManager = new PrefManager(this);
        }
        return prefManager;
    }

    public BookmarkDatabase getBookmarkDatabase() {
        if (bookmarkDatabase == null) {
            bookmarkDatabase = new BookmarkDatabase(this);
        }
        return bookmarkDatabase;
    }
}
