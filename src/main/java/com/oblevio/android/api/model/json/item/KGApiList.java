/*
 * Marks a detail item as a list, with a fixed list type and an empty formatted text.
 */
package com.oblevio.android.api.model.json.item;

import androidx.annotation.NonNull;

import java.util.TimeZone;

public class KGApiList extends KGApiDetailedItem {

    @Override
    public String getCtype() {
        return "list";
    }

    @Override
    @NonNull
    public String formatText(TimeZone tz) {
        return "";
    }
}
