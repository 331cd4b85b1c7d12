/*
 * Maps a favorite's object_id and date_added JSON keys onto fields, plus the inherited id.
 */
package com.oblevio.android.api.model.json;

import com.google.api.client.util.Key;

public class KGApiFavorite extends KGApiObject {

    @Key("object_id") private int parentId;
    @Key("date_added") private Long dateAdded;

}
