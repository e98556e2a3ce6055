/*
 * Supplies component sources by name from a backing file, with open and close bracketing access.
 */
package com.mathworks.install.input;

import java.io.File;
import java.io.IOException;

public interface ComponentSourceProvider {
    File getFile();
    void open() throws IOException;
    ComponentSource getComponentSource(String name) throws IOException;
    void close();
    boolean canSource(String name);
}
