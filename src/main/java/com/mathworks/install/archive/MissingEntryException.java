package com.mathworks.install.archive;

import java.io.IOException;

/**
 * Thrown when an archive or folder does not hold the named entry.
 */
public final class MissingEntryException extends IOException {
    /**
     * An IOException, so callers catch it along with other read failures.
     */
    public MissingEntryException(String entryName) {
        super("Missing entry: " + entryName);
    }
}
