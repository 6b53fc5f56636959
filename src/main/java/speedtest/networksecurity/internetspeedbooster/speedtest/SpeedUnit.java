/*
 * Two display units, each with its label string resource, that convert a raw speed through
 * SpeedCalculator.
 */
package speedtest.networksecurity.internetspeedbooster.speedtest;

import com.booster.networkbooster.R;

public enum SpeedUnit {
    Mbps(R.string.net_test_mbps),
    KBps(R.string.net_test_kbps);

    public int labelResId;
    SpeedUnit(int labelResId) {
        this.labelResId = labelResId;
    }

    public float convertValue(float value) {
        if(Mbps == this) {
            value = SpeedCalculator.toMbitPerSecond(value);
        } else if(KBps == this) {
            value = SpeedCalculator.toKbitPerSecond(value);
        }
        return value;
    }

    /**
     * Speeds of 128 and up use Mbps, so 128 becomes 8 × 128 / 1024 = 1.0. Lower speeds use KBps,
     * so 100 becomes 800.
     */
    public static float convertSpeed(float speed) {
        if(speed >= 128) {
            return Mbps.convertValue(speed);
        }
        return KBps.convertValue(speed);
    }
}
