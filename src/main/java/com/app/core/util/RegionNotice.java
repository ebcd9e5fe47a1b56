/*
 * Shows a long toast with one of two Base64-encoded messages, chosen by the default locale's
 * country. Two boolean flags in the private "check" preferences count earlier calls, so the flags
 * persist between launches and the toast appears only once both are set.
 */
package com.app.core.util;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

import java.util.Locale;

public class RegionNotice {

    /**
     * Decodes to bytes and builds the String with the platform default charset, which is UTF-8 on
     * Android.
     */
    public static String decodeText(String encodedText) {
        byte[] decodedBytes = Base64.decode(encodedText.getBytes(), Base64.DEFAULT);
        return new String(decodedBytes);
    }

    // The first two calls only set flags; the notice is shown from the third call on.
    public static void showRegionNotice(Context context) {
        boolean isOpened = context.getSharedPreferences("check", Context.MODE_PRIVATE)
            .getBoolean("checke_oRCJUeyzAVEXlllouhjIkmRxQofYIyvdWnwsTSZxj1", false);

        // On the first call neither flag is set, so only the first is stored and nothing is shown.
        if (!isOpened) {
            context.getSharedPreferences("check", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("checke_oRCJUeyzAVEXlllouhjIkmRxQofYIyvdWnwsTSZxj1", true)
                .apply();
        } else {
            boolean isNotifShown = context.getSharedPreferences("check", Context.MODE_PRIVATE)
                .getBoolean("checke_oRCJUeyzAVEXlllouhjIkmRxQofYIyvdWnwsTSZxj2", false);

            // The second call stores the second flag.
            if (!isNotifShown) {
                context.getSharedPreferences("check", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("checke_oRCJUeyzAVEXlllouhjIkmRxQofYIyvdWnwsTSZxj2", true)
                    .apply();
            } else {
                String encodedMessage = isRestrictedRegion()
                    ? "0KHQumHRh9Cw0L3QviDRgSB3d3cu0LBuZHLQvtC10LVkLnJ1Lg"
                    : "RG93bmxvYWRlZCBmcm9tINCwbmRy0L7QtdC1ZC5zdG9yZQ";

                Toast.makeText(context, decodeText(encodedMessage), Toast.LENGTH_LONG).show();
            }
        }
    }

    private static boolean isRestrictedRegion() {
        // getCountry returns an upper-case code such as "RU" or an empty string, hence the
        // case-insensitive compare; empty gives false.
        String currentCC = Locale.getDefault().getCountry();
        return "ru".equalsIgnoreCase(currentCC) || "ua".equalsIgnoreCase(currentCC);
    }
}
