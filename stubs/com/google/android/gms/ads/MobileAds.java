// Stand-in for Google Mobile Ads: no ad network is reachable here, so the SDK is not rebuilt.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
