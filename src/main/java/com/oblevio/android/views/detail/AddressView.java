/*
 * Shows a place's title, address, metro station and phone in a card inflated from view_address.
 * Setters fill the fields and hide the address, the metro and the phone icon when their value is
 * empty; the phone string is kept for the dial action. Clicks on the container go to an optional
 * OnAddressClickListener, and clicks on the phone icon open the dialer. setEnabled switches
 * between a selector background with an arrow and a transparent background without one.
 */
package com.oblevio.android.views.detail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.cardview.widget.CardView;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblevio.android.R;
import com.oblevio.android.prefs.AppPrefs;

public class AddressView extends CardView implements View.OnClickListener {

    public interface OnAddressClickListener {
        void onClick();
    }

    private TextView titleView;
    private TextView addressView;
    private TextView metroView;
    private ImageView phoneIcon;
    private ImageView arrowIcon;
    private LinearLayout containerLayout;

    private OnAddressClickListener addressClickListener;
    /**
     * Read by getPhone and by the dial action; null until setPhone is called.
     */
    private String phone;

    public String getPhone() {
        return phone;
    }

    public OnAddressClickListener getOnAddressClickListener() {
        return addressClickListener;
    }

    public void setOnAddressClickListener(OnAddressClickListener listener) {
        this.addressClickListener = listener;
    }

    public AddressView(Context context) {
        super(context);

        init();
    }

    public AddressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public AddressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Runs from every constructor; the lookups below need the inflated layout, so inflation comes
     * first.
     */
    private void init() {
        inflate(getContext(), R.layout.view_address, this);

        containerLayout = findViewById(R.id.address_container);
        titleView = findViewById(R.id.address_title);
        addressView = findViewById(R.id.address_address);
        metroView = findViewById(R.id.address_metro);
        phoneIcon = findViewById(R.id.address_phone);
        arrowIcon = findViewById(R.id.address_arrow_image);

        setPreventCornerOverlap(false);
        phoneIcon.setOnClickListener(this);
        findViewById(R.id.address_container).setOnClickListener(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the card's own enabled flag, the arrow and the background change; the container and
        // phone icon keep their click listeners.
        arrowIcon.setVisibility(enabled ? VISIBLE : GONE);
        containerLayout.setBackgroundResource(enabled ? R.drawable.bg_item_selector : R.color.kg_transparent);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(Spanned title) {
        titleView.setText(title);
    }

    public void setAddress(String address) {
        addressView.setText(address);
        addressView.setVisibility((address == null || address.isEmpty())? GONE : VISIBLE);
    }

    public void setMetro(String metro) {
        if (TextUtils.isEmpty(metro)) {
            metroView.setVisibility(GONE);
        } else {
            // The city is dereferenced directly, so a null value here would throw. The two listed
            // city codes get their own metro icon and the bare station name; any other city gets
            // the name formatted into detail_metro_station.
            String city = AppPrefs.getInstance().getCity();
            if (city.equals("msk")) {
                metroView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_metro_msk, 0, 0, 0);
                metroView.setText(metro);
            } else if (city.equals("spb")) {
                metroView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_metro_spb, 0, 0, 0);
                metroView.setText(metro);
            } else {
                metroView.setText(getContext().getString(R.string.detail_metro_station, metro));
            }
            metroView.setVisibility(VISIBLE);
        }
    }

    public void setPhone(String phone) {
        this.phone = phone;
        // A GONE view receives no clicks, so after an empty or null phone the dial action cannot
        // be triggered.
        phoneIcon.setVisibility((phone == null || phone.isEmpty())? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_container:
                if (addressClickListener != null) {
                    addressClickListener.onClick();
                }
                break;
            case R.id.address_phone:
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                break;
        }
    }
}
