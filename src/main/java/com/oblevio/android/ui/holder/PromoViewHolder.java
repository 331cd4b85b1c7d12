/*
 * Shows a promo card with a title, image and action button, and records when promos are shown and
 * clicked. bind casts the item to KGApiPromo and calls bindPromo, which fills the views and gives
 * the button a PromoButtonListener holding the promo and position. A tap returns through
 * onActionClick to openPromo. openPromo opens the promo's app link, adds the promo id to the
 * stored set read by getPromoNotShown, tells the PromoActionListener and logs the click.
 */
package com.oblevio.android.ui.holder;

import android.content.Intent;
import android.net.Uri;
import androidx.cardview.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblevio.android.R;
import com.oblevio.android.adapter.BaseItemAdapter;
import com.oblevio.android.api.model.json.KGApiPromo;
import com.oblevio.android.AppLog;
import com.oblevio.android.prefs.AppPrefs;
import com.oblevio.android.util.AppUtils;
import com.oblevio.android.util.ImageLoader;

import java.util.Set;

public class PromoViewHolder extends BaseItemAdapter.BaseViewHolder {

    /**
     * This flag belongs to the holder instance, so the show is recorded only on the first bind of
     * this holder, whatever promo binds to it later.
     */
    private boolean promoShown = false;

    private PromoActionListener listener;

    private CardView cardView;
    private TextView titleView;
    private ImageView imageView;
    private Button actionButton;

    @Override
    public void bind(Object item, int pos) {
        bindPromo((KGApiPromo) item, pos);
    }

    public PromoViewHolder(View itemView, PromoActionListener listener) {
        super(itemView);
        this.listener = listener;

        cardView = (CardView) itemView;
        titleView = (TextView) itemView.findViewById(R.id.promo_title);
        imageView = (ImageView) itemView.findViewById(R.id.promo_image);
        actionButton = (Button) itemView.findViewById(R.id.promo_button);

        cardView.setPreventCornerOverlap(false);
    }

    public void bindPromo(final KGApiPromo promo, int position) {

        titleView.setText(promo.getTitle());
        actionButton.setText(promo.getActionTitle());

        // Without an image or its medium URL, the placeholder is set and the promo's app is
        // logged.
        if (promo.getImage() != null && promo.getImage().getMedium() != null) {
            String imageUrl = promo.getImage().getMedium();
            ImageLoader.loadImage(imageView, imageUrl, R.drawable.placeholder_feed);
        } else {
            imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.placeholder_feed));
            AppLog.debug(String.format("Promo: Missing image thumbnails for %s", promo.getApp()));
        }

        actionButton.setOnClickListener(PromoButtonListener.create(this, promo, position));

        // track that promo was shown only once
        if (!promoShown) {
            AppPrefs.getInstance().setLastPromoDate(System.currentTimeMillis());
            AppLog.trackActionWithValue("Banner shown", String.format("%s: %d", promo.getApp(), promo.getId()));
            promoShown = true;
        }
    }

    final void onActionClick(KGApiPromo promo, int pos, View view) {
        openPromo(promo, pos);
    }

    public void openPromo(KGApiPromo promo, int position) {
        // open it
        Intent intent = AppUtils.setPackageIfInstalled(new Intent(Intent.ACTION_VIEW, Uri.parse(promo.getAndroidAppUrl())), promo.getAndroidAppId());
        // If startActivity throws, the id is not stored, the listener is not told and no click is
        // logged.
        itemView.getContext().startActivity(intent);

        // and add promo to not shown promos
        Set<String> promoIds = AppPrefs.getInstance().getPromoNotShown();
        // Ids are kept as strings, so an id of 42 is stored as "42". The updated set is then saved
        // through setPromoNotShown.
        promoIds.add("" + promo.getId());
        AppPrefs.getInstance().setPromoNotShown(promoIds);

        // notify listener
        if(listener != null) {
            listener.onPromoClicked(position);
        }

        AppLog.trackActionWithValue("Banner clicked", String.format("%s: %d", promo.getApp(), promo.getId()));
    }

    /**
     * Implemented by the card's owner, which receives the adapter position of a tapped promo after
     * its link has been opened.
     */
    public interface PromoActionListener {

        void onPromoClicked(int position);
    }
}
