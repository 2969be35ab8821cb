/*
 * Writes the lock type into private preferences; commit writes synchronously, so the value is
 * stored before the call returns.
 */
package org.velsarix.fullhdvideoplayer;

import android.content.Context;

/**
 * Stores the app lock type ("pattern", "pin", or "" when none) in the "lock" preferences.
 */
public class ManageLockType {

    public static void setLockType(String lockType, Context context) {
        context.getSharedPreferences("lock", Context.MODE_PRIVATE).edit().putString("lock_type", lockType).commit();
    }
}
