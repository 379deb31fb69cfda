package executor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads of chip reading: one that talks to the chip and one that processes what was read,
 * so that processing never holds up the chip. Reads with the same IsoDep timeout share them.
 */
public final class ProcessDetail {

    private static final Map<Integer, ProcessDetail> BY_TIMEOUT = new HashMap<>();

    private final ExecutorService readingExecutor;
    private final ExecutorService processingExecutor;

    private ProcessDetail(int timeout) {
        readingExecutor = Executors.newSingleThreadExecutor(task -> daemon(task, "chip-reading-" + timeout));
        processingExecutor = Executors.newSingleThreadExecutor(task -> daemon(task, "chip-processing-" + timeout));
    }

    private static Thread daemon(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        return thread;
    }

    public static synchronized ProcessDetail forTimeout(int timeout) {
        ProcessDetail detail = BY_TIMEOUT.get(timeout);
        if (detail == null) {
            detail = new ProcessDetail(timeout);
            BY_TIMEOUT.put(timeout, detail);
        }
        return detail;
    }

    public ExecutorService readingExecutor() {
        return readingExecutor;
    }

    public ExecutorService processingExecutor() {
        return processingExecutor;
    }
}
