/*
 * Defines the RoboSpice service that runs API requests through the Google HTTP client with
 * Jackson. It overrides only how results are cached.
 */
package com.oblevio.android.api;

import android.app.Application;

import com.octo.android.robospice.Jackson2GoogleHttpClientSpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.googlehttpclient.json.Jackson2ObjectPersisterFactory;
import com.octo.android.robospice.persistence.keysanitation.DefaultKeySanitizer;

/**
 * Builds the service's cache: one persister that stores results as JSON files.
 */
public class KGApiService extends Jackson2GoogleHttpClientSpiceService {

    @Override
    public CacheManager createCacheManager(Application app) throws CacheCreationException {
        CacheManager cacheManager = new CacheManager();

        Jackson2ObjectPersisterFactory persisterFactory = new Jackson2ObjectPersisterFactory(app);
        // Cache keys are sanitized before they become file names, so keys with characters a path
        // cannot hold still work.
        persisterFactory.setKeySanitizer(new DefaultKeySanitizer());

        // This is the only persister added, so every cached result type is written and read
        // through the JSON persister.
        cacheManager.addPersister(persisterFactory);
        return cacheManager;
    }
}
