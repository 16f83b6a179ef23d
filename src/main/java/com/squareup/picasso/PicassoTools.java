package com.squareup.picasso;

/**
 * In Picasso's package, because its memory cache field is package-private.
 */
public final class PicassoTools {
    private PicassoTools() {
    }

    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}
