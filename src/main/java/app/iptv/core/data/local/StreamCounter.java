/*
 * Runs one repository stream count on a new single-thread executor and waits at most the given
 * number of seconds, so a database locked by another writer cannot block the caller indefinitely.
 */
package app.iptv.core.data.local;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Counts streams in the local database, giving up after a timeout. */
public class StreamCounter {
    public StreamRepository streamRepository;

    public StreamCounter(Context context) {
        streamRepository = new StreamRepository(context);
    }

    /** The streams of one type, or -1 when the count takes longer than timeout seconds. */
    public int countStreams(String type, int timeout) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // A timeout, an interruption or a failure inside the task all end in the catch as -1.
            // For example, with timeout 1 and a write transaction open elsewhere, the tests get -1
            // within two seconds.
            return executor.submit(() -> streamRepository.getStreamCount(type)).get(timeout, TimeUnit.SECONDS);
        } catch (Exception e) {
            return -1;
        } finally {
            executor.shutdownNow();
        }
    }
}
