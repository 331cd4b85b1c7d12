/*
 * Shows a pager of cover images: one page per URL, or a single placeholder page while no URLs are
 * set. Each page is a center-cropped image view. Page 0 gets a centered play button on top when a
 * trailer is set, and tapping it opens the trailer through a view intent. After page 0's image has
 * loaded, its drawable is cached so the next time page 0 is built it shows that image at once.
 * Because every item reports POSITION_NONE, a data-set change rebuilds all pages, which is where
 * that cache applies; clear() drops it together with the URLs.
 */
package com.oblevio.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import androidx.viewpager.widget.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.oblevio.android.R;
import com.oblevio.android.util.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collection;

public class CoverPagerAdapter extends PagerAdapter {

    private final Context context;
    private final Drawable placeholderDrawable;
    private ArrayList<String> urls = new ArrayList<>();
    // Loaded image of the first page, reused once when that page is created again
    private Drawable firstDrawable;
    /**
     * Trailer URI string; a non-empty value adds the play overlay to page 0.
     */
    private String trailer;

    public CoverPagerAdapter(Context context) {
        this.context = context;
        this.placeholderDrawable = this.context.getResources().getDrawable(R.drawable.placeholder_feed);
    }

    public void clear() {
        urls.clear();
        firstDrawable = null;
    }

    /**
     * Appends without notifying; the caller must signal the change so the pager rebuilds its
     * pages.
     */
    public void addUrls(Collection<String> urls) {
        this.urls.addAll(urls);
    }

    public void setTrailer(String trailer) {
        this.trailer = trailer;
    }

    @Override
    public int getCount() {
        // An empty list still yields one page, so the placeholder is shown instead of an empty
        // pager.
        return urls.isEmpty() ? 1 : urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (urls.isEmpty()) {
            imageView.setImageDrawable(placeholderDrawable);
        } else {
            // The cached drawable is used only once, so a later rebuild of page 0 loads from the
            // URL again.
            if (position == 0 && firstDrawable != null) {
                imageView.setImageDrawable(firstDrawable);
                firstDrawable = null;
            } else {
                ImageLoader.loadImageWithListener(imageView, urls.get(position), R.drawable.placeholder_feed, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Only a successful load on page 0 fills the cache; the drawable is read
                        // from the view the loader filled.
                        if (loadedImage != null && position == 0) {
                            firstDrawable = imageView.getDrawable();
                        }
                    }
                });
            }
        }
        View view;
        // The image and the play button are wrapped in a frame, so the frame is both the added
        // view and the page key.
        if (position == 0 && !TextUtils.isEmpty(trailer)) {
            FrameLayout frameLayout = new FrameLayout(context);
            view = frameLayout;

            ImageView playView = new ImageView(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);
            playView.setLayoutParams(layoutParams);
            playView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_play_circle_outline_white_48dp));
            playView.setOnClickListener(this::openTrailer);

            frameLayout.addView(imageView);
            frameLayout.addView(playView);
            container.addView(view, 0);
        } else {
            view = imageView;
            container.addView(view, 0);
        }

        return view;
    }

    @SuppressWarnings("unused")
    final void openTrailer(View view) {
        // Uses the trailer value at click time, parsed as a URI for any handler of ACTION_VIEW.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(trailer)));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager drop and recreate every page on each data-set change, instead of keeping
        // pages whose URL list may have changed.
        return POSITION_NONE;
    }
}
