/*
 * TimeElapsedReceiver runs this once an ElapsedTimeTask's time has passed.
 */
package speedtest.networksecurity.internetspeedbooster.app.time;

public interface ElapsedCallback {
    void onTimeElapsed();
}
