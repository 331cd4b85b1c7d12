package com.oblevio.android.api;

import android.app.Application;

/**
 * Builds the service configuration from a parameter object holding a single config entry.
 */
public class KGApiService extends com.b.a.a.b_2 {

    @Override
    public com.b.a.a.d.a_2 c(Application app) throws com.b.a.a.d.a.a_2 {
        com.b.a.a.d.a_2 appParams = new com.b.a.a.d.a_2();

        com.b.a.a.d.c.a.a_2 configParams = new com.b.a.a.d.c.a.a_2(app);
        configParams.a(new com.b.a.a.d.d.a_2());

        appParams.a(configParams);
        return appParams;
    }
}
