/*
 * Wraps the Universal Image Loader singleton. createImageLoaderConfig builds the configuration
 * whose default options cache in memory and on disk; the library must be initialised with such a
 * configuration before displayImage can be used. loadImage and loadImageWithListener then hand
 * each view and URL to the singleton, passing their own options.
 */
package com.oblevio.android.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads images into views through Universal Image Loader, with a placeholder while loading and on
 * failure; images are kept in memory and on disk.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static ImageLoaderConfiguration createImageLoaderConfig(Context context) {
        // These defaults cover displays that pass no options of their own.
        return new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build())
                .build();
    }

    public static void loadImage(ImageView view, String url, int placeholderRes) {
        // A null listener means the caller gets no loading callbacks.
        loadImageWithListener(view, url, placeholderRes, null);
    }

    public static void loadImageWithListener(ImageView view, String url, int placeholderRes, SimpleImageLoadingListener listener) {
        // Options passed per call replace the defaults, so caching is set again here. One
        // placeholder serves for loading, for a null or empty URL and for failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // The full name is needed because this class has the same simple name as the library's
        // class.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, view, options, listener);
    }
}
