/*
 * Price block showing either a free label or a price value, plus a buy button for partner ticket
 * links. setTickets decides whether the button is visible. A click with exactly one link reports
 * that link's URL to the OnBuyClickListener directly, while several links open a popup menu and
 * the chosen entry reports its link's URL. When no listener is set, clicks and menu picks do
 * nothing.
 */
package com.oblevio.android.views.detail;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.oblevio.android.R;
import com.oblevio.android.api.model.json.common.KGApiPartnerLink;

import java.util.List;

public class PriceView extends LinearLayout {

    public interface OnBuyClickListener {
        void onBuyClick(final String url);
    }

    private TextView priceLabel;
    private TextView priceValue;
    private Button buyButton;

    private boolean free;
    private boolean hasTickets;

    private String price;
    private List<KGApiPartnerLink> links;

    private OnBuyClickListener buyListener;

    public String getPrice() {
        return price;
    }

    public List<KGApiPartnerLink> getLinks() {
        return links;
    }

    public void setOnBuyClickListener(final OnBuyClickListener l) {
        this.buyListener = l;
    }

    public PriceView(final Context context) {
        super(context);
        initView(null);
    }

    @SuppressWarnings("ConstantConditions")
    private void initView(final AttributeSet attrs) {
        inflate(getContext(), R.layout.view_price, this);
        priceLabel = (TextView) findViewById(R.id.price_label);
        priceValue = (TextView) findViewById(R.id.price_value);
        buyButton = (Button) findViewById(R.id.buy_button);
        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // One link needs no choice, so its URL goes straight to the listener; any other
                // count goes through the menu.
                if (links.size() == 1) {
                    if (buyListener != null) {
                        buyListener.onBuyClick(links.get(0).getUrl());
                    }
                } else {
                    showLinksMenu();
                }
            }
        });
        // Styled attributes apply the free flag first and then the price text, each through the
        // same setters used at runtime.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PriceView);
            setFree(a.getBoolean(R.styleable.PriceView_priceFree, false));
            setPrice(a.getString(R.styleable.PriceView_priceValue));
            a.recycle();
        }
    }

    public void setFree(boolean free) {
        this.free = free;
        // Free hides the value view rather than clearing its text, so a price set earlier
        // reappears if free is later turned off.
        if (free) {
            priceLabel.setText(getContext().getString(R.string.detail_free));
            priceValue.setVisibility(View.GONE);
        } else {
            priceLabel.setText(getContext().getString(R.string.detail_price));
            priceValue.setVisibility(View.VISIBLE);
        }
    }

    public void setTickets(final List<KGApiPartnerLink> links) {
        this.links = links;
        // hasTickets is true only for a non-null, non-empty list, and the button is hidden
        // otherwise.
        this.hasTickets = links != null && !links.isEmpty();
        buyButton.setVisibility(hasTickets ? VISIBLE : GONE);
    }

    public void setPrice(final String price) {
        this.price = price;
        priceValue.setText(price);
    }

    private void showLinksMenu() {
        PopupMenu popup = new PopupMenu(getContext(), buyButton);
        for (int i = 0; i < links.size(); ++i) {
            // Titles come from getPartnerTitle in list order, and ids 0 to size − 1 line up with
            // the links list, so that list must not change while the menu is open.
            popup.getMenu().add(0, i, 0, links.get(i).getPartnerTitle());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (buyListener != null) {
                    // the menu item id is the index of the link
                    buyListener.onBuyClick(links.get(item.getItemId()).getUrl());
                }
                // Returning true marks the click as handled.
                return true;
            }
        });

        popup.show();
    }
}
