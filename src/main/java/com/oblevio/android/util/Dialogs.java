/*
 * Builds and shows the app's AlertDialogs on the given activity. Every method is stateless: it
 * makes a new AndroidX builder, sets a message or a list, wires the buttons and calls show() at
 * once. A button's action starts another screen, calls ApiSession.logout(), or is handed to the
 * caller's listener.
 */
package com.oblevio.android.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.oblevio.android.R;
import com.oblevio.android.api.ApiSession;
import com.oblevio.android.oblevio.activity.BaseActivity;
import com.oblevio.android.oblevio.activity.LoginActivity;

/**
 * The app's small dialogs.
 */
public final class Dialogs {

    /**
     * Only static helpers, so the class is never instantiated.
     */
    private Dialogs() {
    }

    /**
     * Offers the log-in screen for an action that needs a user; the screen returns to the caller.
     */
    public static void showLoginDialog(final Activity activity) {
        // A null cancel listener leaves that button with the dialog's default action of closing,
        // so nothing else happens.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.dlg_login_message)
                .setPositiveButton(R.string.dlg_login_button, (dialog, which) ->
                        activity.startActivity(new Intent(activity, LoginActivity.class)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The activity serves only as the dialog's context, because the logout itself is a static call
     * on ApiSession.
     */
    public static void showLogoutDialog(BaseActivity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.dlg_logout_message)
                .setPositiveButton(R.string.dlg_logout_button, (dialog, which) -> ApiSession.logout())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Explains why a permission is needed; the listener gets both buttons, the negative one asking
     * for the permission again.
     */
    public static void showPermissionDialog(BaseActivity activity, int messageId, DialogInterface.OnClickListener listener) {
        // The caller's one listener serves both buttons, and it tells them apart by its which
        // argument: BUTTON_NEGATIVE for retry and BUTTON_POSITIVE for close.
        new AlertDialog.Builder(activity)
                .setMessage(messageId)
                .setNegativeButton(R.string.dlg_permission_retry, listener)
                .setPositiveButton(R.string.common_close, listener)
                .show();
    }

    /**
     * Offers the location settings when the device cannot locate itself.
     */
    public static void showGeolocationDialog(final BaseActivity activity) {
        // The settings screen is opened through the platform's implicit settings action, so the
        // user returns to this activity with the back key.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.dlg_geolocation_message)
                .setPositiveButton(R.string.dlg_settings_button, (dialog, which) ->
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * There are no buttons: the listener's which argument is the index of the picked entry in
     * dates, and picking an entry closes the list.
     */
    public static void showCalendarChoiceDialog(Activity activity, CharSequence[] dates, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.menu_action_calendar)
                .setItems(dates, listener)
                .show();
    }
}
