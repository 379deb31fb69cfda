package executor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads of chip reads with one NFC timeout: reads run one at a time on the reading executor,
 * and the results are built beside them on the processing executor.
 */
public final class ProcessDetail {

    private static final Map<Integer, ProcessDetail> BY_TIMEOUT = new HashMap<>();

    private final ExecutorService reading = Executors.newSingleThreadExecutor();
    private final ExecutorService processing = Executors.newSingleThreadExecutor();

    private ProcessDetail() {
    }

    public static synchronized ProcessDetail forTimeout(int timeout) {
        ProcessDetail detail = BY_TIMEOUT.get(timeout);
        if (detail == null) {
            detail = new ProcessDetail();
            BY_TIMEOUT.put(timeout, detail);
        }
        return detail;
    }

    public ExecutorService readingExecutor() {
        return reading;
    }

    public ExecutorService processingExecutor() {
        return processing;
    }
}
