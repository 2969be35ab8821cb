/*
 * Checks and asks for the right to draw over other apps. request only opens the settings screen
 * for this package, so whether the user granted it is known only by calling isGranted again
 * afterwards.
 */
package org.velsarix.fullhdvideoplayer.exoplayerview.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The overlay permission the popup player needs to draw over other apps.
 */
public class Permission {

    public static boolean isGranted(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system screen where the user allows this app to draw overlays.
     */
    public static void request(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }
}
