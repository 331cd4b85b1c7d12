/*
 * Marks a detail item as news, with a fixed news type and an empty formatted text.
 */
package com.oblevio.android.api.model.json.item;

import androidx.annotation.NonNull;

import java.util.TimeZone;

public class KGApiNews extends KGApiDetailedItem {

    @Override
    public String getCtype() {
        return "news";
    }

    @Override
    @NonNull
    public String formatText(TimeZone tz) {
        return "";
    }
}
