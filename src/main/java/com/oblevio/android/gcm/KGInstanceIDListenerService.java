package com.oblevio.android.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

public class KGInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
        startService(KGGcmRegistrationIntentService.newIntent(this));
    }
}
