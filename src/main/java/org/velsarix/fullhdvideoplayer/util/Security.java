/*
 * Stores the fingerprint lock switch through Hawk, which has to be initialised before put is
 * called.
 */
package org.velsarix.fullhdvideoplayer.util;

import com.orhanobut.hawk.Hawk;

public class Security {

    /**
     * Stored under the key SetLockTypeActivity reads back for its switch.
     */
    public static void setFingerprintEnabled(boolean enabled) {
        Hawk.put("fingerprint_security_applock", enabled);
    }
}
