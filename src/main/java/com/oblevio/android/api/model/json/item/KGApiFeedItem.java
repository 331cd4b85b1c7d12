/*
 * Represents an item as shown in a feed. It can be built from any item, taking a detailed item's
 * first image and, for an event, its nearest date range, so the feed entry has a picture and a
 * date to show. formatText then builds a short caption by switching on the lowercased ctype, with
 * separate rules for movies, lists, events and places.
 */
package com.oblevio.android.api.model.json.item;

import androidx.annotation.NonNull;

import com.oblevio.android.R;
import com.oblevio.android.util.DateUtils;
import com.oblevio.android.util.StringUtils;
import com.oblevio.android.oblevio.ObleVioApp;

import java.util.TimeZone;

public class KGApiFeedItem extends KGApiItem {

    public KGApiFeedItem() {
    }

    /**
     * Builds a bare item from an id and a type, leaving every other field at its default.
     */
    public KGApiFeedItem(long id, String ctype) {
        super(id, ctype);
    }

    public KGApiFeedItem(KGApiItem orig) {
        super(orig);
        // The base copy has already taken image and daterange from orig; these steps may replace
        // them with values derived from the detailed fields.
        if (orig instanceof KGApiDetailedItem) {
            KGApiDetailedItem detailed = (KGApiDetailedItem) orig;
            if (detailed.getImages() != null && !detailed.getImages().isEmpty()) {
                setImage(detailed.getImages().get(0));
            }
            if (detailed instanceof KGApiEvent) {
                // Uses DateUtils.findNearestRange, the same helper as KGApiEvent.formatText, not
                // KGApiEvent.getNearestDateRange.
                setDaterange(DateUtils.findNearestRange(((KGApiEvent) detailed).getDates()));
            }
        }
    }

    @NonNull
    public String formatText(TimeZone tz) {
        StringBuilder sb = new StringBuilder("");

        // Types other than these four match no case and give an empty string.
        switch (getCtype().toLowerCase()) {
            case "movie":
                // A country equal to ? in any case counts as missing and leaves only year and
                // running time. Example: country France, year 2001 and running time 122 give
                // France, 2001, 122 followed by the minutes string.
                if (getCountry() != null && !getCountry().equalsIgnoreCase("?")) {
                    if (getCountry() != null && getYear() != null && getRunningTime() != null) {
                        sb.append(String.format("%s, %d, %d %s", getCountry(), getYear(), getRunningTime(), ObleVioApp.getContext().getString(R.string.common_min)));
                    } else if (getDescription() != null) {
                        // Without year or running time, the caption falls back to the description,
                        // flattened to one line and ellipsized at 120.
                        sb.append(StringUtils.ellipsize(StringUtils.removeLineBreaks(getDescription()), 120));
                    }
                } else {
                    sb.append(String.format("%d, %d %s", getYear(), getRunningTime(), ObleVioApp.getContext().getString(R.string.common_min)));
                }
                break;
            case "list":
                sb.append(StringUtils.ellipsize(StringUtils.removeLineBreaks(getDescription()), 120));
                break;
            case "event":
                if (getPlace() != null && getPlace().getTitle() != null) {
                    sb.append(StringUtils.capitalizeFirst(getPlace().getTitle()));
                }

                if (getDaterange() != null && getDaterange().getStartDate() != null) {
                    // The newline goes in only when a place title precedes the date.
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }
                    sb.append(DateUtils.formatDateRange(getDaterange().getStartDate(), getDaterange().getEndDate(), tz));
                }
                break;
            case "place":
                if (getAddress() != null) {
                    sb.append(getAddress());
                }
                break;
        }
        return sb.toString().trim();
    }

}
