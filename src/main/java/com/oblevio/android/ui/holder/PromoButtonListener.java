/*
 * Relays a tap on the promo action button to PromoViewHolder.onActionClick. It passes the promo
 * and position captured when bindPromo ran, so the click acts on the promo shown at that bind
 * rather than reading it back from the holder.
 */
package com.oblevio.android.ui.holder;

import android.view.View;

import com.oblevio.android.api.model.json.KGApiPromo;

final class PromoButtonListener implements View.OnClickListener {

    private final PromoViewHolder holder;
    private final KGApiPromo promo;
    private final int position;

    private PromoButtonListener(PromoViewHolder holder, KGApiPromo promo, int position) {
        this.holder = holder;
        this.promo = promo;
        this.position = position;
    }

    public static View.OnClickListener create(PromoViewHolder holder, KGApiPromo promo, int position) {
        return new PromoButtonListener(holder, promo, position);
    }

    @Override
    public void onClick(View v) {
        holder.onActionClick(promo, position, v);
    }
}
