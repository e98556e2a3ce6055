/*
 * Supplies an input stream on demand, along with a name and a file name.
 */
package com.mathworks.install;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamProvider {

    InputStream getInputStream() throws IOException;

    String getName();

    String getFileName();
}
