/*
 * Keeps one process-wide loader that answers asset image requests from an in-memory LRU cache. On
 * a miss it starts a Glide load, and the Glide callback fills the cache and then notifies the
 * waiting ImageLoadRequest. A caller therefore gets either a drawable at once or null followed by
 * a later onLoaded call, never both from the same call.
 */
package com.mivorio.dev741887.app865780;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/** Loads asset images through Glide and keeps them in a memory cache, one loader for the app. */
public class ImageCacheLoader {
    /**
     * Created lazily by getInstance and shared by every caller for the rest of the process.
     */
    private static ImageCacheLoader instance;

    private final Context context;
    // Sized in bytes: an eighth of the memory the app may use.
    private final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, BitmapDrawable value) {
            return value.getBitmap().getByteCount();
        }
    };

    private ImageCacheLoader(Context context) {
        this.context = context;
    }

    /**
     * Synchronized, so two threads cannot create two loaders. Later calls ignore their context
     * argument, and the application context is stored so the loader never holds an activity.
     */
    public static synchronized ImageCacheLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCacheLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the cached drawable at once, or null while Glide decodes the asset; the request then
     * gets the drawable when it is ready.
     */
    public BitmapDrawable load(final String assetPath, final ImageLoadRequest request) {
        BitmapDrawable cached = cache.get(assetPath);
        if (cached != null) {
            return cached;
        }
        // Every miss starts its own asynchronous Glide request, even when a request for the same
        // path is already running. The last one to finish replaces the cache entry.
        Glide.with(context).load("file:///android_asset/" + assetPath).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                // Caches before notifying, so a load issued from inside onLoaded already finds the
                // drawable.
                cache.put(assetPath, drawable);
                request.onLoaded(drawable);
            }
        });
        // Null means pending; the request's onLoaded will supply the drawable later.
        return null;
    }
}
