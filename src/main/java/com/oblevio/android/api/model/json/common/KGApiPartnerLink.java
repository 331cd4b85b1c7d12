/*
 * Models a partner link from JSON, mapping URL, action title, partner key and partner title from
 * snake_case keys; only URL and partner title have getters.
 */
package com.oblevio.android.api.model.json.common;

import com.google.api.client.util.Key;

public class KGApiPartnerLink {

    @Key
    private String url;
    @Key("action_title")
    private String actionTitle;
    @Key("partner_key")
    private String partnerKey;
    @Key("partner_title")
    private String partnerTitle;

    public String getUrl() {
        return url;
    }

    public String getPartnerTitle() {
        return partnerTitle;
    }
}
