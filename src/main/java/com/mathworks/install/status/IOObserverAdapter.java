package com.mathworks.install.status;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.instutil.IOObserver;

/**
 * Passes the bytes a file write reports on to the status observers as units, checking the task
 * state first so that a cancel stops the write.
 */
public final class IOObserverAdapter implements IOObserver {
    private final InstallFlowControlHandler flowControlHandler;
    private final InstallStatusObserver[] observers;

    public IOObserverAdapter(InstallFlowControlHandler flowControlHandler, InstallStatusObserver... observers) {
        this.flowControlHandler = flowControlHandler;
        // Copied, so later changes to the caller's array do not change who is told.
        this.observers = observers.clone();
    }

    public void bytesWritten(long count) throws InterruptedException {
        // Checked before the units are reported, so after a cancel no further progress is
        // reported.
        flowControlHandler.checkTaskState();
        for (InstallStatusObserver observer : observers) {
            observer.updateUnits(count);
        }
    }
}
