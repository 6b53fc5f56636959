/*
 * Receives a speed test's start, range updates, and final speed or error.
 */
package speedtest.networksecurity.internetspeedbooster.speedtest;

public interface SpeedCallback {

    void begin();

    void reportSpeed(float speed);

    void reportRange(float start, float end);

    void reportError(String error);
}
