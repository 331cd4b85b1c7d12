/*
 * Wraps one feed item read from the event key of a JSON response.
 */
package com.oblevio.android.api.model.json.item;

import com.google.api.client.util.Key;
import com.oblevio.android.api.model.json.KGApiObject;

public class KGApiWrapper extends KGApiObject {

    @Key
    private KGApiFeedItem event;

    public KGApiFeedItem getEvent() {
        return event;
    }
}
