/*
 * Loads font files from the app's assets and caches each Typeface by its asset path, so repeated
 * requests share one object. The map is guarded by a lock on itself. A failed load is logged,
 * returns null and is not cached, so the next call retries.
 */
package com.bradeza.atv.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for fetching fonts from font path.
 */
public class Typefaces {


    private static final String TAG = "Typefaces";

    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    public static Typeface get(Context c, String assetPath) {
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    cache.put(assetPath, Typeface.createFromAsset(c.getAssets(),
                            assetPath));
                } catch (Exception e) {
                    Log.e(TAG, "Could not get typeface '" + assetPath
                            + "' because " + e.getMessage());
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }
}
