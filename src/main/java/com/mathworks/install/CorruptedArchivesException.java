package com.mathworks.install;

import java.io.File;
import java.util.Map;

/**
 * Thrown when archives could not be read; each corrupted archive maps to the reason.
 */
public final class CorruptedArchivesException extends Exception {
    private final Map<File, Exception> corruptedArchives;

    public CorruptedArchivesException(Map<File, Exception> corruptedArchives) {
        super("Corrupted archives: " + corruptedArchives.keySet());
        // The map is kept as given, not copied, so the caller's later changes show through the
        // getter.
        this.corruptedArchives = corruptedArchives;
    }

    public Map<File, Exception> getCorruptedArchives() {
        return corruptedArchives;
    }
}
