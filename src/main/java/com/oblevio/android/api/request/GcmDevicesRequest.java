/*
 * Sends an authorized GET to user/gcm-devices/ and parses the reply as KGApiDeviceInfo.
 */
package com.oblevio.android.api.request;

import com.oblevio.android.api.model.json.KGApiDeviceInfo;

public class GcmDevicesRequest extends ApiRequest<KGApiDeviceInfo> {

    public GcmDevicesRequest() {
        super(KGApiDeviceInfo.class, "user/gcm-devices");
        setAuthorization(true);
    }
}
