/* Replacement for the outside instutil library (not available): told of the bytes FileIO writes. */
package com.mathworks.instutil;

/**
 * Told by {@link IO} of the bytes it writes, as it writes them.
 */
public interface IOObserver {
    /**
     * @param count the number of bytes just written
     * @throws InterruptedException to stop the write
     */
    void bytesWritten(long count) throws InterruptedException;
}
