package speedtest.networksecurity.internetspeedbooster.checks;

/**
 * Outcome of one check. success is fixed at construction, while message and timestamp are left
 * unset by the constructor.
 */
public class CheckResult {

    public final boolean success;
    public String message;
    /**
     * In the checks here this is always a Boolean.
     */
    public Object value; // specific value or object returned by the check.
    public long timestamp;
    public String bssid;

    public CheckResult(boolean success, Object value) {
        this.success = success;
        this.value = value;
    }
}
