/*
 * Drives push messaging under Robolectric. register() replays the registration service the app
 * started and returns the last device record the API host received. push() feeds a receive intent
 * to the listener service and returns the newest posted notification. The tests check the
 * registered token, city and active flag, and that registration runs again after a city change.
 * They also check the notification's detail intent and its back navigation, that nothing is posted
 * for the instance-id sender or when pushes are switched off, and that connectivity changes are
 * relayed as a local broadcast.
 */
package com.oblevio.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;
import com.oblevio.android.Host;
import com.oblevio.android.api.model.json.KGApiCity;
import com.oblevio.android.api.model.json.item.KGApiItem;
import com.oblevio.android.oblevio.activity.DetailActivity;
import com.oblevio.android.oblevio.activity.MainActivity;
import com.oblevio.android.prefs.AppPrefs;
import com.oblevio.android.util.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public final TestRule screens = Host.screens();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the push registration the app asked for last, as Android runs a started service.
     */
    private Map<String, Object> register() {
        // Started services are queued in order, and each call takes the next one. The loop skips
        // the entries for other services until it reaches the registration intent.
        Intent started = shadowOf(app).getNextStartedService();
        while (!started.getComponent().getClassName().equals(KGGcmRegistrationIntentService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // The service is built and its handler is called directly on the test thread, so
        // registration has finished before the device list is read.
        Robolectric.buildService(KGGcmRegistrationIntentService.class, started).create().get().onHandleIntent(started);
        List<Map<String, Object>> devices = Host.api().devices();
        // Records pile up across registrations, so the last one is the record this run posted.
        return devices.get(devices.size() - 1);
    }

    private Notification push(String from, String ctype, String objectId) {
        // The extras form the payload the listener reads: the sender, the title, the message, the
        // item type and the item id as a string.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", from)
                .putExtra("title", "Tonight").putExtra("message", "Jazz at eight").putExtra("ctype", ctype).putExtra("objectid", objectId);
        Robolectric.buildService(KGGcmListenerService.class, message).create().startCommand(0, 1);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Returns null when nothing has been posted. The suppression checks depend on this, which
        // is why the notifications are cleared before them.
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    @Test
    public void theDeviceRegistersWithItsTokenAndCityAndAgainWhenTheCityChanges() throws Exception {
        MainActivity main = Host.start(MainActivity.class, MainActivity.createIntent(app));
        Map<String, Object> device = register();
        // The registration id must be the same token that InstanceID gives for the same sender id
        // and scope.
        assertEquals(InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", "GCM"), device.get("registration_id"));
        // The location sent is the selected city's slug, which is msk when the main screen starts
        // here.
        assertEquals("msk", device.get("location"));
        assertEquals(true, device.get("active"));

        // The city is parsed from the JSON an API would send, but only its slug matters to the
        // check that follows.
        KGApiCity nsk = new com.google.api.client.json.jackson2.JacksonFactory().fromString(
                "{\"slug\": \"nsk\", \"name\": \"Novosibirsk\", \"timezone\": \"Asia/Novosibirsk\", \"coords\": {\"lat\": 55.03, \"lon\": 82.92}}", KGApiCity.class);
        // Choosing a city starts the registration service again, and the next register() call runs
        // it.
        AppUtils.onCitySelected(main, nsk);
        assertEquals("nsk", register().get("location"));
    }

    @Test
    public void aPushShowsANotificationThatOpensItsItemUnlessSwitchedOff() {
        Notification notification = push("sender", "event", "101");
        // getSavedIntent unwraps the intent held inside the notification's PendingIntent.
        Intent detail = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The objectid extra arrived as the string "101", but the entity must carry it as the Long
        // 101.
        assertEquals(Long.valueOf(101), ((KGApiItem) detail.getSerializableExtra("entity")).getId());
        assertTrue(detail.getBooleanExtra("push_intent", false));

        // Back from it goes to the main screen when it is all there is.
        DetailActivity opened = Host.start(DetailActivity.class, detail);
        opened.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The notifications were cleared just before, so a null here means that a message from the
        // instance-id sender posted nothing.
        assertEquals(null, push("google.com/iid", "event", "101"));
        AppPrefs.getInstance().setGcmEnabled(false);
        // With pushes switched off in preferences, a message from an ordinary sender must also
        // post nothing.
        assertEquals(null, push("sender", "event", "101"));
    }

    @Test
    public void aConnectivityChangeIsBroadcastToTheScreens() {
        // A one-element array lets the anonymous receiver count deliveries while the variable
        // stays effectively final.
        int[] heard = new int[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard[0]++;
            }
        }, new IntentFilter("ACTION_NETWORK_STATUS_CHANGED"));
        // The system connectivity broadcast goes to the app, which is expected to pass it on as a
        // local broadcast under the action name filtered for above.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.waitFor(() -> heard[0] == 1);
    }
}
