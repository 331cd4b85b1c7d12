/*
 * Holds a page category's name, title and filters parsed from JSON; each filter has a key and a
 * list of choices, and each choice has a title and a value.
 */
package com.oblevio.android.api.model.json;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.List;

public class KGApiPageCategory implements Serializable {

    @Key private String name;
    @Key private String title;
    @Key private List<Filter> filters;


    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    // Classes

    public static class Filter implements Serializable {

        @Key private String key;
        @Key private List<Choice> choices;
    }

    public static class Choice implements Serializable {

        @Key private String title;
        /**
         * Typed as Object so the value can take any JSON type.
         */
        @Key private Object value;
    }
}
