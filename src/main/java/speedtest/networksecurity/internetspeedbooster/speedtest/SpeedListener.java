/*
 * Same events as SpeedCallback, plus finish and a resettable reported flag used by
 * OnceSpeedListener.
 */
package speedtest.networksecurity.internetspeedbooster.speedtest;

public interface SpeedListener {

    void begin();

    void reportSpeed(float speed);

    void reportRange(float start, float end);

    void reportError(String error);

    //设置是否已回调过结果
    void setReported(boolean reported);

    void finish();

}
