/*
 * Models a movie genre read from JSON, taking its display title from the name key beside a slug.
 */
package com.oblevio.android.api.model.json.common;

import com.google.api.client.util.Key;
import com.oblevio.android.api.model.json.KGApiObject;

public class KGApiMovieGenre extends KGApiObject {

    @Key("name")
    private String title;
    @Key
    private String slug;

    public String getTitle() {
        return title;
    }
}
