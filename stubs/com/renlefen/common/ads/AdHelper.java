// Stand-in for the ad SDK's interstitial helper: unpaid, so there is never an ad to show.
package com.renlefen.common.ads;

import android.app.Activity;

public class AdHelper {

    private AdHelper() {
    }

    public static void showInterstitialAd(Activity activity, String adUnitId) {
    }
}
