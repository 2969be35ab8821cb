/*
 * Writes the PIN string as given under "pin". commit writes synchronously, so the value is stored
 * when savePin returns.
 */
package org.velsarix.fullhdvideoplayer.locker;

import android.content.Context;

/**
 * Stores the app lock PIN in the "lock" preferences, beside the lock type.
 */
public class PINManager {

    public static void savePin(String pin, Context context) {
        context.getSharedPreferences("lock", Context.MODE_PRIVATE).edit().putString("pin", pin).commit();
    }
}
