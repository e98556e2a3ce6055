/* Replacement for the outside instutil library (not available): the executors the installer shares. */
package com.mathworks.instutil;

import java.util.concurrent.ExecutorService;

/**
 * Hands out the shared executors.
 */
public interface ExecutorServiceManager {
    ExecutorService getMultiThreadedExecutorService();

    ExecutorService getSingleThreadedExecutorService();
}
