/*
 * The three scan outcomes, each carrying a string equal to its constant name.
 */
package speedtest.networksecurity.internetspeedbooster.app.security;

/**
 * Outcome of a security scan. value is the constant's name, so it travels as the "state" extra and
 * comes back through valueOf.
 */
public enum SecurityState {
    Safe("Safe"),
    Unencrypted("Unencrypted"),
    Unavailable("Unavailable");

    /**
     * Renaming a constant without its value breaks valueOf on the received string.
     */
    public final String value;

    SecurityState(String value) {
        this.value = value;
    }
}
