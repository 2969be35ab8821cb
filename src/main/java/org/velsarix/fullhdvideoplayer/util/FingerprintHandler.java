/*
 * Wraps the system fingerprint service to tell whether fingerprint unlock can be offered. The
 * service is fetched once at construction, and a device without it leaves the field null, which
 * isFingerprintAvailable reports as false.
 */
package org.velsarix.fullhdvideoplayer.util;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

public class FingerprintHandler {

    private final FingerprintManager fingerprintManager;

    /**
     * cryptoObject may be null when only the sensor's availability is asked.
     */
    public FingerprintHandler(Context context, FingerprintManager.CryptoObject cryptoObject) {
        this.fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    /**
     * True when the device has a sensor and at least one enrolled fingerprint.
     */
    public boolean isFingerprintAvailable() {
        return fingerprintManager != null && fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }
}
