package com.mathworks.install;

/**
 * Implemented by the caller of an install or uninstall: it decides whether work goes on, and is
 * told of errors and messages.
 */
public interface InstallFlowControlHandler {
    /**
     * Called between steps; pauses while the task is paused.
     *
     * @throws InterruptedException when the task is cancelled
     */
    void checkTaskState() throws InterruptedException;

    /**
     * Told of an error that does not stop the task by itself.
     */
    void exception(Throwable throwable);

    /**
     * Shows a message to the user; the two-argument form adds a title.
     */
    void alert(String message);

    void alert(String title, String message);

    /**
     * @return true to try the failed step again, false to give up on it
     */
    boolean shouldRetry(String title, String message, Throwable throwable);

    /**
     * Told of an error after which the task cannot go on.
     */
    void exitImmediately(Throwable throwable);
}
