package com.mathworks.install;

import java.io.IOException;

/**
 * Reads the installed definitions of one product or component; run on an executor, it keeps the
 * last failure for the caller to ask for.
 */
interface FileListParser extends Runnable {
    /**
     * Parses every file listed under this parser's name.
     */
    void run();

    /**
     * run cannot throw checked exceptions, so failures are asked for here after it ends.
     */
    IOException getIOException();

    XMLParseException getXMLParseException();
}
