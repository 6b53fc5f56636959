// Stand-in for the ad SDK's interstitial factory: hands out a handle that never gets an ad.
package com.renlefen.common.b;

import android.app.Activity;

import com.renlefen.a.f;

public class a_2 {

    public static f b(Activity activity, String adUnitId) {
        return new f();
    }
}
