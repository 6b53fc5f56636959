// Stand-in for the ad SDK's exit-ad screen: there is never an ad, so it answers "no ad" and closes.
package com.dianxinos.outerads.ad.exit;

import android.app.Activity;
import android.os.Bundle;

public class ExitAdActivity extends Activity {
    /** Result code telling the caller that no ad was shown. */
    private static final int RESULT_NO_AD = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_NO_AD);
        finish();
    }
}
