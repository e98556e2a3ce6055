/*
 * Stands for an input with nothing to offer: it has no file and holds no names, and every request
 * for a component source throws MissingEntryException.
 */
package com.mathworks.install.input;

import com.mathworks.install.archive.MissingEntryException;

import java.io.File;
import java.io.IOException;

final class NoOpComponentSourceProvider implements ComponentSourceProvider {
    public File getFile() {
        return null;
    }

    public void open() throws IOException {
    }

    public ComponentSource getComponentSource(String name) throws IOException {
        throw new MissingEntryException(name);
    }

    public void close() {
    }

    public boolean canSource(String name) {
        return false;
    }
}
