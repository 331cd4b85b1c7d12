/*
 * Holds an advert's url and html parsed from JSON; the nested List subclass gives a concrete
 * element type for parsing arrays of adverts.
 */
package com.oblevio.android.api.model.json;

import com.google.api.client.util.Key;

import java.util.ArrayList;

public class KGApiAdvert extends KGApiObject {

    @Key private String url;
    @Key private String html;


    public String getUrl() {
        return url;
    }

    public String getHtml() {
        return html;
    }


    // Classes

    public static class List extends ArrayList<KGApiAdvert> {
    }
}
