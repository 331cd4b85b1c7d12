/*
 * Models a date range from JSON as nullable start and end timestamps plus two flags marking it
 * open before or after. It turns these into dates, display text or one timestamp to rank by.
 * Conversion and formatting go through DateUtils, while the text for a range open at both ends
 * comes from an app string resource.
 */
package com.oblevio.android.api.model.json.common;

import com.google.api.client.util.Key;
import com.oblevio.android.R;
import com.oblevio.android.util.DateUtils;
import com.oblevio.android.oblevio.ObleVioApp;

import java.io.Serializable;
import java.util.Date;
import java.util.TimeZone;

public class KGDateRange implements Serializable {
    @Key("start")
    private Long startDate;
    @Key("end")
    private Long endDate;

    /**
     * The flags default to false, so a response without them reads as bounded on that side.
     */
    @Key("is_startless")
    private boolean startless = false;

    @Key("is_endless")
    private boolean endless = false;

    public KGDateRange() {
    }

    public KGDateRange(KGDateRange orig) {
        this.startDate = orig.startDate;
        this.endDate = orig.endDate;
        this.startless = orig.startless;
        this.endless = orig.endless;
    }

    public boolean isUnbounded() {
        return startless && endless;
    }

    public Date getStartDate() {
        return DateUtils.toDateOrNull(startDate);
    }

    public Date getEndDate() {
        return DateUtils.toDateOrNull(endDate);
    }

    /**
     * Only both flags together give the forever text. Otherwise a start yields a range from it,
     * whose end may be null; an end alone yields that moment; neither yields null.
     */
    public String formatRange(TimeZone tz) {
        if (isUnbounded()) {
            return ObleVioApp.getContext().getString(R.string.common_date_forever);
        } else if (startDate != null) {
            // A range with no end is a single moment.
            return DateUtils.formatDateRange(
                    DateUtils.toDate(startDate), DateUtils.toDateOrNull(endDate), tz);
        } else if (endDate != null) {
            return DateUtils.formatDayMonthTime(DateUtils.toDate(endDate), tz);
        }
        return null;
    }

    /**
     * The start of a range with no end. Unboxes the start, so a null start throws
     * NullPointerException.
     */
    public long getLatestTimestamp() {
        // Example: start 100 with end 300 gives 300, and start 100 with no end gives 100.
        return endDate == null ? startDate : Math.max(startDate, endDate);
    }

}
