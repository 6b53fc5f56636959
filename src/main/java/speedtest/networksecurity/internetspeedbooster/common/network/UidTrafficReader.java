/*
 * Gets per-app TCP sent and received byte totals from the single-number files under
 * /proc/uid_stat/<uid>. Both getters share readCount, which turns every failure into 0, so callers
 * cannot tell a missing file from zero traffic.
 */
package speedtest.networksecurity.internetspeedbooster.common.network;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads per-uid byte counts from /proc/uid_stat, for kernels where TrafficStats reports none.
 */
public class UidTrafficReader {

    public static long getTxBytes(int uid) {
        return readCount("/proc/uid_stat/" + uid + "/tcp_snd");
    }

    public static long getRxBytes(int uid) {
        return readCount("/proc/uid_stat/" + uid + "/tcp_rcv");
    }

    /**
     * A missing or unreadable file, or text that is not a number, gives 0.
     */
    private static long readCount(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line = reader.readLine();
            // Parses only the first line. trim drops the trailing newline, so "12345\n" gives
            // 12345. An empty file makes readLine return null and so gives 0.
            return line == null ? 0 : Long.parseLong(line.trim());
        } catch (IOException | NumberFormatException e) {
            return 0;
        } finally {
            // A failed close is ignored, because by then the count has already been decided.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
