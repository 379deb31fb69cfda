package com.ralnevio.documentreader.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A class containing logic to easily run async tasks
 */
abstract class AsyncTaskRunner {

    /**
     * Set and cleared by subclasses around calls into the core; read by isProcessing() to refuse
     * overlapping work.
     */
    protected boolean processing;

    public AsyncTaskRunner() {
    }

    /**
     * The default {@link Executor} for background tasks
     */
    private final Executor workerExecutor = Executors.newSingleThreadExecutor();
    /**
     * The default {@link Executor} for callback tasks
     */
    private final Executor mainExecutor = new MainThreadExecutor();

    public Executor getWorkerExecutor() {
        return workerExecutor;
    }

    public Executor getMainExecutor() {
        return mainExecutor;
    }

    /**
     * MainThreadExecutor class to run tasks in {@link Looper#getMainLooper()}
     */
    private static class MainThreadExecutor implements Executor {
        /**
         * post() queues the runnable on the main looper, so execute() returns before the runnable
         * runs.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            handler.post(runnable);
        }
    }

    boolean isProcessing() {
        return processing;
    }
}
