/*
 * Holds a resolved object's ctype, id and string filter map from JSON, and splits out the location
 * and page_name filters from the rest.
 */
package com.oblevio.android.api.model.json;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.HashMap;

@SuppressWarnings("UnusedDeclaration")
public class KGApiResolvedObjectInfo implements Serializable {

    @Key private String ctype;

    @Key("oid") private Long id;
    @Key private HashMap<String, String> filters;


    public KGApiResolvedObjectInfo() {
        super();

        // Starts as an empty map, so the filter getters have a map to read even before any filters
        // are parsed.
        this.filters = new HashMap<>();
    }

    public Long getId() {
        return id;
    }

    public String getCtype() {
        return ctype;
    }

    public String getLocation() {
        return filters.get("location");
    }

    public String getPageName() {
        return filters.get("page_name");
    }

    /**
     * Removes the two named keys from a shallow clone, so the stored map is left intact; for
     * example, {location: x, sort: y} yields {sort: y}.
     */
    public HashMap<String, String> getOtherFilters() {
        HashMap<String, String> otherFilters = (HashMap<String, String>) filters.clone();
        otherFilters.remove("location");
        otherFilters.remove("page_name");
        return otherFilters;
    }
}
