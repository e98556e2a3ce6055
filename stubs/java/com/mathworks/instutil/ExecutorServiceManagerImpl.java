/* Replacement for the outside instutil library (not available): the executors the installer shares. */
package com.mathworks.instutil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One executor of each kind per instance; their threads are daemons, so they never keep the
 * program running.
 */
public final class ExecutorServiceManagerImpl implements ExecutorServiceManager {
    private static final ThreadFactory DAEMON_THREADS = runnable -> {
        final Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    };

    private final ExecutorService multiThreadedExecutorService = Executors.newCachedThreadPool(DAEMON_THREADS);
    private final ExecutorService singleThreadedExecutorService = Executors.newSingleThreadExecutor(DAEMON_THREADS);

    public ExecutorService getMultiThreadedExecutorService() {
        return multiThreadedExecutorService;
    }

    public ExecutorService getSingleThreadedExecutorService() {
        return singleThreadedExecutorService;
    }
}
