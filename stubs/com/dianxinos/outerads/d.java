// Stand-in for the ad SDK's outer-ad manager: no ads, so preloading and marking do nothing.
package com.dianxinos.outerads;

public class d {
    private static final d INSTANCE = new d();

    private d() {
    }

    public static d a() {
        return INSTANCE;
    }

    public void b() {
    }

    public void c() {
    }
}
