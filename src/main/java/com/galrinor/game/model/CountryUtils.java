/*
 * Groups stateless static helpers that take the calling Context or Activity as an argument and
 * keep nothing between calls. getCountryCode relies on isEmpty to decide whether a telephony
 * answer counts. requestPermission always uses request code 0, so the activity's result callback
 * sees the same code for every permission asked through it.
 */
package com.galrinor.game.model;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import java.util.Locale;

/**
 * Small static helpers: the user's country code, an empty-text test, the permission request and
 * the "open the app settings" dialog shown after a refused permission, and the screen size.
 */
public class CountryUtils {

    /**
     * The lower-case ISO country code of the SIM, else of the network, else of the locale.
     */
    public static String getCountryCode(Context context) {
        // getSystemService can return null where the service is unavailable, and the null check
        // then sends the lookup straight to the locale.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String simCountry = telephonyManager.getSimCountryIso();
            // An empty SIM answer, as with no SIM inserted, falls through to the network country;
            // for example, SIM "" and network "US" give "us".
            if (!isEmpty(simCountry)) {
                // Locale.US keeps the lower-casing independent of the device language, so "IN"
                // never becomes a dotless-i form under a Turkish locale.
                return simCountry.toLowerCase(Locale.US);
            }
            String networkCountry = telephonyManager.getNetworkCountryIso();
            if (!isEmpty(networkCountry)) {
                return networkCountry.toLowerCase(Locale.US);
            }
        }
        // getCountry() can itself be empty, so the result may be an empty string rather than a
        // code.
        return Locale.getDefault().getCountry().toLowerCase(Locale.US);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * Asks for one permission with request code 0.
     */
    public static void requestPermission(Activity activity, String permission) {
        // All permissions share request code 0, so onRequestPermissionsResult cannot tell two
        // requests made through this helper apart by their code.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
    }

    /**
     * Explains a refused permission; OK opens this app's page in the system settings.
     */
    public static void showSettingsDialog(final Activity activity, int titleRes, int messageRes) {
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The "package" scheme plus this app's package name forms the URI that the
                        // details-settings action needs to open the right page.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        // getSize fills the point with the display width and height in pixels, as the window
        // manager reports them.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }
}
