package com.mathworks.install;

/**
 * Thrown when an installation definition or contents file is not well-formed XML.
 */
public final class XMLParseException extends Exception {
    /**
     * Wraps the parser's own error, so callers catch one type.
     */
    public XMLParseException(Throwable cause) {
        super(cause);
    }
}
