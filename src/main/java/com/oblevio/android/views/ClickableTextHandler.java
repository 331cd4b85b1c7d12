/*
 * Supplies images for HTML text rendered into a view. Each image source gets a placeholder
 * drawable at once, while Universal Image Loader fetches the real bitmap in the background. When
 * loading completes, the callback wraps the bitmap and scales it to fit the view's inner width. It
 * gives both the bitmap drawable and the returned placeholder the same bounds and swaps the bitmap
 * in. It then asks the view to lay out and redraw so the text reflows around the new size, and
 * tells an optional listener after each image arrives.
 */
package com.oblevio.android.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.oblevio.android.R;

public class ClickableTextHandler implements Html.ImageGetter {

    public interface OnImageLoadedListener {
        void onImageLoaded();
    }

    private Context context;
    private View view;

    private OnImageLoadedListener listener;

    public void setListener(OnImageLoadedListener listener) {
        this.listener = listener;
    }

    public ClickableTextHandler(View view, Context context) {
        this.context = context;
        this.view = view;

    }

    @Override
    public Drawable getDrawable(String source) {

        // The returned object stays referenced by the text, so the callback later changes this
        // same instance rather than replacing it.
        PlaceholderDrawable d = new PlaceholderDrawable(context.getResources(), source);
        d.placeholder = context.getResources().getDrawable(R.drawable.placeholder_feed);
        ImageLoader.getInstance().loadImage(source, new ImageLoadCallback(d));
        return d;
    }

    public class PlaceholderDrawable extends BitmapDrawable {
        public Drawable placeholder;

        public PlaceholderDrawable(Resources resources, String path) {
            super(resources, path);
            placeholder = new BitmapDrawable(resources, path);
        }

        @Override
        public void draw(Canvas canvas) {
            if (placeholder != null) {
                placeholder.draw(canvas);
            }
        }
    }

    private class ImageLoadCallback extends SimpleImageLoadingListener {
        PlaceholderDrawable drawable;

        public ImageLoadCallback(PlaceholderDrawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // Width available to the image: the view's width minus its horizontal padding.
            int tvW = ClickableTextHandler.this.view.getWidth() - ClickableTextHandler.this.view.getPaddingLeft() - ClickableTextHandler.this.view.getPaddingRight();

            // Scale down to the available width, keeping the aspect ratio
            if (w > tvW) {
                // Example: an 800x600 bitmap in a 400 px area gives h = 400*600/800 = 300 and w =
                // 400; bitmaps no wider than tvW keep their size.
                h = (tvW * h) / w;
                w = tvW;
            }

            Drawable d = new BitmapDrawable(context.getResources(), bitmap);

            d.setBounds(0, 0, w, h);
            // The outer drawable's bounds decide the space the text leaves for the image, so they
            // are set to match the inner one.
            drawable.setBounds(0, 0, w, h);
            drawable.placeholder = d;

            // requestLayout makes the text measure again with the new bounds; invalidate redraws
            // the swapped image.
            ClickableTextHandler.this.view.requestLayout();
            ClickableTextHandler.this.view.invalidate();

            if (listener != null) {
                listener.onImageLoaded();
            }
        }
    }
}
