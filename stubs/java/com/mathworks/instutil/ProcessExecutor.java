/* Replacement for the outside instutil library (not available): running outside programs. */
package com.mathworks.instutil;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeoutException;

/**
 * Runs a program and waits for it, within a time limit.
 */
public interface ProcessExecutor {
    /**
     * Runs the command on the executor and waits at most timeout milliseconds.
     *
     * @return the program's exit code
     * @throws TimeoutException   when the program runs longer; it is then stopped
     * @throws ExecutionException when the program cannot be run
     */
    int runtimeExecWithTimeout(String[] command, long timeout, ExecutorService executorService) throws InterruptedException, ExecutionException, TimeoutException;

    /**
     * Runs the command and waits for it within the default time limit.
     *
     * @return the program's exit code
     */
    int executeWithTimeout(String[] command) throws IOException, TimeoutException;
}
