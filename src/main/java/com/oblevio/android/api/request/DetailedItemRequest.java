/*
 * Fetches one item of any kind with an authorized GET on <path>/<id>/, with its place expanded.
 * ItemType links each ctype string to a URL path segment and a response class. The comment and
 * favorite requests use the same table to find an item's path.
 */
package com.oblevio.android.api.request;

import com.oblevio.android.api.model.json.item.KGApiDetailedItem;
import com.oblevio.android.api.model.json.item.KGApiEvent;
import com.oblevio.android.api.model.json.item.KGApiList;
import com.oblevio.android.api.model.json.item.KGApiMovie;
import com.oblevio.android.api.model.json.item.KGApiPlace;

public class DetailedItemRequest extends ApiRequest<KGApiDetailedItem> {

    public DetailedItemRequest(ItemType type, Long id) {
        super(type.responseClass, type.getPath());
        addPathSegment(id.toString());
        putParam("expand", "place");
        setAuthorization(true);
    }

    public enum ItemType {
        Unknown(null, "unknown", "unknown"),
        Event(KGApiEvent.class, "event", "events"),
        Place(KGApiPlace.class, "place", "places"),
        Movie(KGApiMovie.class, "movie", "movies"),
        News(KGApiDetailedItem.class, "news", "news"),
        List(KGApiList.class, "list", "lists");

        /**
         * Declared as Class<KGApiDetailedItem>, while the constants pass subclasses such as
         * KGApiEvent.class; the raw Class constructor parameter lets that compile.
         */
        private Class<KGApiDetailedItem> responseClass;
        private String ctype;
        private String path;

        public Class<KGApiDetailedItem> getResponseClass() {
            return responseClass;
        }

        public String getPath() {
            return path;
        }

        public String getCtype() {
            return ctype;
        }

        ItemType(Class responseClass, String ctype, String path) {
            this.responseClass = responseClass;
            this.ctype = ctype;
            this.path = path;
        }

        /**
         * Matching is case-sensitive: "event" gives Event, "Event" gives Unknown. A null ctype
         * also gives Unknown, since equals(null) is false.
         */
        public static ItemType fromCtype(String ctype) {
            for (ItemType type : ItemType.values()) {
                if (type.getCtype().equals(ctype)) {
                    return type;
                }
            }
            return Unknown;
        }
    }
}
