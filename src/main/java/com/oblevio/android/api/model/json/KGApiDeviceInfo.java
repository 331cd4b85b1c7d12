/*
 * Maps a device record's name, device id, push registration id and active flag to JSON keys, plus
 * the inherited id.
 */
package com.oblevio.android.api.model.json;

import com.google.api.client.util.Key;

public class KGApiDeviceInfo extends KGApiObject {

    @Key private String name;

    @Key("device_id") private String deviceId;
    @Key("registration_id") private String pushRegId;
    @Key("active") private Boolean isActive;
}
