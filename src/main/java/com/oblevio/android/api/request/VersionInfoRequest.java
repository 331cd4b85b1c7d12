/*
 * Fetches version information from info/ with a GET that sends no token.
 */
package com.oblevio.android.api.request;

import com.oblevio.android.api.model.json.KGApiVersionInfo;

public class VersionInfoRequest extends ApiRequest<KGApiVersionInfo> {
    public VersionInfoRequest() {
        super(KGApiVersionInfo.class, "info");
    }
}
