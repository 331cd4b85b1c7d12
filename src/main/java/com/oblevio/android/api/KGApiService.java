package com.oblevio.android.api;

import android.app.Application;

/**
 * Builds the service configuration from a parameter object holding a single config entry.
 */
public class KGApiService extends com.octo.android.robospice.Jackson2GoogleHttpClientSpiceService {

    @Override
    public com.octo.android.robospice.persistence.CacheManager createCacheManager(Application app) throws com.octo.android.robospice.persistence.exception.CacheCreationException {
        com.octo.android.robospice.persistence.CacheManager appParams = new com.octo.android.robospice.persistence.CacheManager();

        com.octo.android.robospice.persistence.googlehttpclient.json.Jackson2ObjectPersisterFactory configParams = new com.octo.android.robospice.persistence.googlehttpclient.json.Jackson2ObjectPersisterFactory(app);
        configParams.setKeySanitizer(new com.octo.android.robospice.persistence.keysanitation.DefaultKeySanitizer());

        appParams.addPersister(configParams);
        return appParams;
    }
}
