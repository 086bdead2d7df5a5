/*
 * Stand-in for Google's Mobile Ads SDK, which no registry here serves: an ad service is not
 * rebuilt. It holds only the member that MainActivity calls, and it shows no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
