/*
 * Supplies the folder offered as the default installation location.
 */
package com.mathworks.install;

import java.io.File;

public interface DefaultDirectoryProvider {
    File getDefaultDirectory();
}
