/*
 * Runs one speed test per call. start wraps the callback in an OnceSpeedListener and queues
 * measure on TaskExecutor. measure opens a connection to the test URL and moves data in 8 KB
 * buffers, and Sampler turns the byte counts into samples. Download reads the response body;
 * upload POSTs repeated random bytes in chunked mode. The stop flags are set from the caller's
 * thread and polled by the executor thread between buffers.
 */
package speedtest.networksecurity.internetspeedbooster.speedtest;

import android.content.Context;
import android.text.TextUtils;

import com.renlefen.screensaver.task.TaskExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import speedtest.networksecurity.internetspeedbooster.app.AppSettings;
import speedtest.networksecurity.internetspeedbooster.common.network.NetworkUtils;

/**
 * Measures download and upload speed against the test URL for about 5 s each, on the task
 * executor. Speeds are in KB/s: a sample every 0.5 s updates the range, and the average of the
 * samples is the result. A stopped loop still reports what it measured, and once stopped, a
 * direction stays stopped for this tester.
 */
public class SpeedTester {
    private static final long TEST_MILLIS = 5000;
    private static final long SAMPLE_MILLIS = 500;
    /**
     * Applies to connecting and to each read. A stalled server ends the test with an IOException
     * after 10 s rather than hanging the executor thread.
     */
    private static final int TIMEOUT_MILLIS = 10000;
    /**
     * The size of each download read, of each upload write, and of the chunk length for streaming.
     */
    private static final int BUFFER_SIZE = 8192;

    private final Context context;
    /**
     * Volatile so that a stop call made on another thread is seen by the measuring loop on its
     * next check.
     */
    private volatile boolean downloadStopped;
    private volatile boolean uploadStopped;

    public SpeedTester(Context context) {
        this.context = context;
    }

    public void testDownloadSpeed(SpeedCallback callback) {
        start(callback, false);
    }

    public void testUploadSpeed(SpeedCallback callback) {
        start(callback, true);
    }

    public void stopDownload() {
        downloadStopped = true;
    }

    public void stopUpload() {
        uploadStopped = true;
    }

    private void start(SpeedCallback callback, final boolean upload) {
        // Each test gets its own listener. begin runs on the executor thread immediately before
        // measuring.
        final SpeedListener listener = new OnceSpeedListener(callback);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                listener.begin();
                measure(listener, upload);
            }
        });
    }

    /**
     * The URL cached for the current operator, else the default speed file.
     */
    private String getTestUrl() {
        String url = AppSettings.getRecommendUrl(context, SpeedTestUtils.getOperator(context));
        // TextUtils.isEmpty treats null and "" alike, so an operator with no cached URL falls back
        // to the default speed file.
        return TextUtils.isEmpty(url) ? SpeedTestUtils.getSpeedFileUrl() : url;
    }

    private void measure(SpeedListener listener, boolean upload) {
        HttpURLConnection conn = null;
        try {
            conn = NetworkUtils.openConnection(context, getTestUrl());
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            Sampler sampler;
            int code;
            if (upload) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // Without a streaming mode, HttpURLConnection buffers the whole body before
                // sending. Chunked mode sends each write as it happens, so the counted bytes track
                // real transfer.
                conn.setChunkedStreamingMode(BUFFER_SIZE);
                byte[] data = new byte[BUFFER_SIZE];
                // The buffer is filled once and written repeatedly. Random content is not
                // compressible.
                new Random().nextBytes(data);
                OutputStream out = conn.getOutputStream();
                // Created after getOutputStream has connected, so connection setup is not counted
                // against the speed.
                sampler = new Sampler(listener);
                // Checked only between 8 KB writes, so a single blocked write can run past the 5
                // s.
                while (!uploadStopped && !sampler.isTimeUp()) {
                    out.write(data);
                    sampler.add(data.length);
                }
                out.close();
                // The status is read only after the body is sent. A non-200 upload reports an
                // error and discards its samples.
                code = conn.getResponseCode();
            } else {
                code = conn.getResponseCode();
                // Created after the response headers arrive, so the server's time to first byte is
                // left out of the timing.
                sampler = new Sampler(listener);
                if (code == HttpURLConnection.HTTP_OK) {
                    InputStream in = conn.getInputStream();
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int read;
                    // Ends on stop, time-up or end of stream. A file that finishes in under 5 s
                    // ends early, and the average covers only the time it took.
                    while (!downloadStopped && !sampler.isTimeUp()
                            && (read = in.read(buffer)) != -1) {
                        sampler.add(read);
                    }
                }
            }
            // Error and speed reports are exclusive: returning here means reportSpeed is never
            // called for this test.
            if (code != HttpURLConnection.HTTP_OK) {
                listener.reportError("status code=" + code);
                return;
            }
            // Records the last partial interval. Without it, bytes received after the final full
            // 0.5 s would be dropped.
            sampler.finish();
            listener.reportSpeed(SpeedCalculator.averageSpeed(sampler.samples));
        } catch (IOException e) {
            // Timeouts and connection failures land here. Any reportRange updates sent earlier
            // remain delivered.
            listener.reportError(e.toString());
        } finally {
            if (conn != null) {
                // Runs on every path, including the early error return.
                conn.disconnect();
            }
        }
    }

    /**
     * Turns byte counts into KB/s samples, one per SAMPLE_MILLIS, and reports the range after
     * each. For example, 256 KB in 0.5 s gives 512 KB/s.
     */
    private static class Sampler {
        final List<Float> samples = new ArrayList<Float>();
        private final SpeedListener listener;
        private final long startTime = System.currentTimeMillis();
        /**
         * Each sample moves intervalStart to the sample time, so intervals are back to back with
         * no gaps.
         */
        private long intervalStart = startTime;
        private long intervalBytes;
        /**
         * Starting min at Float.MAX_VALUE and max at 0 makes the first sample set both.
         */
        private float min = Float.MAX_VALUE;
        private float max;

        Sampler(SpeedListener listener) {
            this.listener = listener;
        }

        boolean isTimeUp() {
            return System.currentTimeMillis() - startTime >= TEST_MILLIS;
        }

        void add(int bytes) {
            intervalBytes += bytes;
            long now = System.currentTimeMillis();
            // Samples only when an add call lands after 0.5 s have passed. An interval can
            // therefore run longer, and the speed uses its real length: for example, 300 KB over
            // 0.6 s gives 500 KB/s.
            if (now - intervalStart >= SAMPLE_MILLIS) {
                sample(now);
            }
        }

        // Bytes left from a last, shorter interval make one more sample.
        void finish() {
            // A tail with zero bytes adds no sample, so it cannot drag the minimum or the average
            // down to 0.
            if (intervalBytes > 0) {
                sample(System.currentTimeMillis());
            }
        }

        private void sample(long now) {
            // At least 1 ms, so a very short last interval cannot divide by zero.
            float seconds = Math.max(now - intervalStart, 1) / 1000f;
            // Bytes divided by 1024 give KB, then divided by seconds. For example, 16384 bytes
            // over 0.5 s give 16 / 0.5 = 32 KB/s.
            float speed = intervalBytes / 1024f / seconds;
            samples.add(speed);
            min = Math.min(min, speed);
            max = Math.max(max, speed);
            // Called on the executor thread after every sample, carrying the lowest and highest
            // speeds so far.
            listener.reportRange(min, max);
            intervalStart = now;
            intervalBytes = 0;
        }
    }
}
