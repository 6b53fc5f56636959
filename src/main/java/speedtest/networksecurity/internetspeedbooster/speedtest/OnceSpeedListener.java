/*
 * Wraps a SpeedCallback so begin reaches it once and only the first result, speed or error, is
 * delivered. Range updates pass through every time. The atomic flags keep concurrent reports down
 * to a single delivery.
 */
package speedtest.networksecurity.internetspeedbooster.speedtest;

import java.util.concurrent.atomic.AtomicBoolean;

public class OnceSpeedListener implements SpeedListener {

    private SpeedCallback callback;
    private AtomicBoolean startedFlag = new AtomicBoolean(false);
    private AtomicBoolean reportedFlag = new AtomicBoolean(false);


    public OnceSpeedListener(SpeedCallback callback) {
        this.callback = callback;
    }
    @Override
    public void begin() {
        if(startedFlag.compareAndSet(false, true)) {
            callback.begin();
        }
    }

    @Override
    public void finish() {
    }

    @Override
    public void reportSpeed(float speed) {
        // reportSpeed and reportError share this flag, so whichever comes second is dropped.
        if(reportedFlag.compareAndSet(false, true)) {
            callback.reportSpeed(speed);
        }
    }

    @Override
    public void reportRange(float start, float end) {
        callback.reportRange(start, end);
    }

    @Override
    public void reportError(String error) {
        if(reportedFlag.compareAndSet(false, true)) {
            callback.reportError(error);
        }
    }

    public boolean isReported() {
        return reportedFlag.get();
    }

    @Override
    public void setReported(boolean reported) {
        // Setting false lets the next speed or error through. begin keeps its own flag.
        this.reportedFlag.set(reported);
    }
}
