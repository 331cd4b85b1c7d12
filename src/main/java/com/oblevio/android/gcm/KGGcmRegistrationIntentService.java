/*
 * Registers this device with the backend for push delivery. onHandleIntent runs on the
 * IntentService worker thread. It fetches the instance ID and a push token, then registerDevice
 * posts them to the backend. The POST also carries the device name, the active flag and the city
 * saved in preferences. Every failure is caught and logged, so a failed registration leaves no
 * trace beyond the log.
 */
package com.oblevio.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;
import com.oblevio.android.AppLog;
import com.oblevio.android.api.request.GcmDevicesRequest;
import com.oblevio.android.api.request.ApiRequest;
import com.oblevio.android.prefs.AppPrefs;
import com.oblevio.android.util.AppUtils;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.Arrays;

public class KGGcmRegistrationIntentService extends IntentService {

	private static final String[] TOPICS = {"global", AppPrefs.getInstance().getCity()};

	public static Intent newIntent(Context context) {
		return new Intent(context, KGGcmRegistrationIntentService.class);
	}

	public KGGcmRegistrationIntentService() {
		super("RegistrationIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The token fetch does network work, which is allowed here because IntentService calls
		// this method off the main thread.
		try {
			InstanceID instanceID = InstanceID.getInstance(this);
			String deviceId = instanceID.getId();
			String token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM");
			AppLog.write("GCM", "GCM Registration Token received");
			registerDevice(deviceId, token);
		} catch (Exception e) {
			AppLog.error("Failed to complete token refresh: %s", e.getMessage());
		}
	}

	private void registerDevice(String deviceId, String token) {
		// Both values are required by the backend form; if either is empty, nothing is sent.
		if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(token)) {
			return;
		}

		GcmDevicesRequest request = new GcmDevicesRequest();
		request.setRequestType(ApiRequest.HttpMethod.POST);
		request.putFormField("name", AppUtils.getDeviceName());
		request.putFormField("device_id", getHexDeviceId(deviceId));
		request.putFormField("registration_id", token);
		request.putFormField("active", true);
		// The city is read from preferences at call time, so the caller must save a new city
		// before starting this service.
		request.putFormField("location", AppPrefs.getInstance().getCity());

		request.setAuthorization(true);
		try {
			request.executeWithDefaultFactory();
			AppLog.write("GCM", "Backend registration successfully finished.");
		} catch (Exception e) {
			AppLog.error("Failed to register/unregister device for push: %s",
					e.getMessage() != null && !e.getMessage().isEmpty() ? e.getMessage() : e.toString());
		}
	}

	private String getHexDeviceId(String deviceId) {
		try {
			return toHexDeviceId(deviceId);
		} catch (Exception e) {
			AppLog.debug("Failed to get HEX device id");
			// On any failure while encoding the id, the backend receives this fixed value instead
			// of the id.
			return "0x00";
		}
	}

	private String toHexDeviceId(String deviceId) {
		// folds the id's UTF-8 bytes into 8 bytes by XOR and formats the result as hex
		byte source[] = deviceId.getBytes(Charset.forName("UTF-8"));
		// Ids longer than 8 bytes wrap around, so byte 9 is XORed into slot 0, byte 10 into slot
		// 1, and so on. For "abc", only slots 0 to 2 are set (61 62 63), giving
		// "0x6162630000000000".
		byte folded[] = new byte[8];
		Arrays.fill(folded, (byte) 0);
		for (int i = 0; i < source.length; i++) {
			folded[i % 8] = (byte) ((folded[i % 8] ^ source[i]) & 0xff);
		}
		// The bytes are read as an unsigned number, so a high first bit gives no minus sign.
		return String.format("0x%x", new BigInteger(1, folded));
	}
}
