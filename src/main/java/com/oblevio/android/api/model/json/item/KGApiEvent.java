/*
 * Represents an event whose detail carries a list of date ranges, and picks from that list the
 * range to show and the ranges that follow it. getNearestDateRange chooses the range covering now,
 * or else the closest by latest timestamp, and getDateRangesAfterNearest builds on that choice;
 * formatText instead asks DateUtils.findNearestRange. The place summary avoids repeating an
 * address that equals the place title.
 */
package com.oblevio.android.api.model.json.item;

import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.google.api.client.util.Key;
import com.oblevio.android.api.model.json.common.KGDateRange;
import com.oblevio.android.util.DateUtils;
import com.oblevio.android.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class KGApiEvent extends KGApiDetailedItem {
    @Key
    private ArrayList<KGDateRange> dates;


    public ArrayList<KGDateRange> getDates() {
        return dates;
    }

    /**
     * Returns a fixed type whatever the parsed ctype field holds, so callers of getCtype see event
     * even when the field is absent.
     */
    @Override
    public String getCtype() {
        return "event";
    }

    @Override
    @NonNull
    public String formatText(TimeZone tz) {
        StringBuilder sb = new StringBuilder("");

        // With null or empty dates nothing is appended, and the result is an empty string.
        if (dates != null && dates.size() > 0) {
            KGDateRange nearest = DateUtils.findNearestRange(dates);
            sb.append(nearest.formatRange(tz));
            sb.append("\n");
        }
        // Trim drops the newline appended after the range.
        return sb.toString().trim();
    }

    /**
     * DateRange covering currentTimestamp is returned if any, otherwise nearest one to
     * currentTimestamp is returned
     */
    public KGDateRange getNearestDateRange() {
        KGDateRange nearest = null;

        // Empty dates yield null. The first range seeds the best candidate, and the strict
        // comparison below means ties keep the earlier range.
        if (!dates.isEmpty()) {
            nearest = dates.get(0);
            long now = DateUtils.dateToSeconds(new Date());
            long nearestDiff = Math.abs(nearest.getLatestTimestamp() - now);

            for (KGDateRange current : dates) {
                long start = DateUtils.dateToSeconds(current.getStartDate());
                long end = current.getEndDate() == null ? start : DateUtils.dateToSeconds(current.getEndDate());
                // A covering range wins at once, even if an earlier range in the list was closer;
                // a range without an end covers only its start instant.
                if (start <= now && now <= end) {
                    return current;
                }

                // Example: with now 250 and latest timestamps 100 and 300, neither covering, the
                // diffs are 150 and 50, so the second range becomes nearest.
                long curDiff = Math.abs(current.getLatestTimestamp() - now);
                if (curDiff < nearestDiff) {
                    nearest = current;
                    nearestDiff = curDiff;
                }
            }
        }

        return nearest;
    }

    /**
     * The nearest comes first, then later ranges in list order rather than time order. Example:
     * latest timestamps 100, 300 and 500 with 300 nearest give [300, 500] when includeNearest is
     * true and [500] otherwise; a range tied with the nearest's timestamp is left out.
     */
    public List<KGDateRange> getDateRangesAfterNearest(boolean includeNearest) {
        List<KGDateRange> res = new ArrayList<>();
        KGDateRange nearest = getNearestDateRange();
        if (nearest != null) {
            if (includeNearest) {
                res.add(nearest);
            }
            long nearestTimestamp = nearest.getLatestTimestamp();
            for (KGDateRange current : dates) {
                if (current.getLatestTimestamp() > nearestTimestamp) {
                    res.add(current);
                }
            }
        }
        return res;
    }

    @Override
    @NonNull
    public String getPlaceSummary() {
        // Starts from the capitalized place title, so a place must be set.
        StringBuilder placeSummary = new StringBuilder(StringUtils.capitalizeFirst(getPlace().getTitle()));
        // Example: title Hall and address Hall give just Hall; an empty or null address also adds
        // nothing.
        if (!TextUtils.isEmpty(getPlace().getAddress()) && !getPlace().getAddress().equals(getPlace().getTitle())) {
            placeSummary.append("\n");
            placeSummary.append(getPlace().getAddress());
        }
        return placeSummary.toString();
    }
}
