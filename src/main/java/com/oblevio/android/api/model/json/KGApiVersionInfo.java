/*
 * Holds API version info parsed from JSON: a compatible string and a current string nested under
 * the version key.
 */
package com.oblevio.android.api.model.json;

import com.google.api.client.util.Key;

@SuppressWarnings("UnusedDeclaration")
public class KGApiVersionInfo {

    @Key private Version version;


    public Version getVersion() {
        return version;
    }

    // Classes

    public static class Version {

        @Key private String compatible;
        @Key private String current;

        public String getCompatible() {
            return compatible;
        }

        /**
         * The API's current version.
         */
        public String getNumber() {
            // Returns the value of the JSON key current.
            return current;
        }
    }
}
