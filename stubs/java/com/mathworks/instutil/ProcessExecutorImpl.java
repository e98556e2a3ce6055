/* Replacement for the outside instutil library (not available): runs outside programs on this machine. */
package com.mathworks.instutil;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Starts the program as a process with its output discarded.
 */
public final class ProcessExecutorImpl implements ProcessExecutor {
    static final long DEFAULT_TIMEOUT = 60000;

    public int runtimeExecWithTimeout(String[] command, long timeout, ExecutorService executorService) throws InterruptedException, ExecutionException, TimeoutException {
        final Process process;
        try {
            process = start(command);
        } catch (IOException e) {
            throw new ExecutionException(e);
        }
        final Future<Integer> exitCode = executorService.submit((Callable<Integer>) process::waitFor);
        try {
            return exitCode.get(timeout, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            process.destroyForcibly();
            throw new TimeoutException(command[0] + " ran longer than " + timeout + " ms");
        }
    }

    public int executeWithTimeout(String[] command) throws IOException, TimeoutException {
        final Process process = start(command);
        try {
            if (!process.waitFor(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)) {
                process.destroyForcibly();
                throw new TimeoutException(command[0] + " ran longer than " + DEFAULT_TIMEOUT + " ms");
            }
            return process.exitValue();
        } catch (InterruptedException e) {
            process.destroyForcibly();
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    private static Process start(String[] command) throws IOException {
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    }
}
