/*
 * Models an image object from JSON, with a nested Thumbnails object whose two renditions are read
 * from keys named by their pixel size. The KGApiImage copy constructor builds a new Thumbnails
 * through Thumbnails' own copy constructor, so a copied image does not share its nested thumbnails
 * with its source.
 */
package com.oblevio.android.api.model.json.common;

import com.google.api.client.util.Key;
import com.oblevio.android.api.model.json.KGApiObject;

import java.io.Serializable;

public class KGApiImage extends KGApiObject {
    public static class Thumbnails implements Serializable {
        @Key("144x96")
        private String small;
        @Key("640x384")
        private String medium;

        public Thumbnails() { }

        public Thumbnails(Thumbnails orig) {
            this.small = orig.small;
            this.medium = orig.medium;
        }

        public String getSmall() {
            return small;
        }

        public String getMedium() {
            return medium;
        }
    }

    @Key
    private String image;
    @Key
    private Thumbnails thumbnails;

    public KGApiImage() {
    }

    public KGApiImage(KGApiImage orig) {
        this.id = orig.id;
        if (orig.thumbnails != null) {
            this.thumbnails = new Thumbnails(orig.thumbnails);
        }
    }

    public Thumbnails getThumbnails() {
        return thumbnails;
    }
}
