/*
 * Sends a GET to info/resolve_url/ with the given URL as the url query parameter, and parses the
 * reply as KGApiResolvedObjectInfo.
 */
package com.oblevio.android.api.request;

import com.oblevio.android.api.model.json.KGApiResolvedObjectInfo;

public class ResolveUrlRequest extends ApiRequest<KGApiResolvedObjectInfo> {
    public ResolveUrlRequest(String url) {
        super(KGApiResolvedObjectInfo.class, "info/resolve_url");
        putParam("url", url);
    }
}
