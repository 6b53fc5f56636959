// Stand-in for the ad SDK's interstitial handle: unpaid, so no ad ever loads or shows.
package com.renlefen.a;

public class f {

    /** Starts loading; no ad ever arrives. */
    public void a() {
    }

    /** Whether an ad is ready; never. */
    public boolean b() {
        return false;
    }

    /** Shows the ad; nothing to show since it is never ready. */
    public void c() {
    }
}
