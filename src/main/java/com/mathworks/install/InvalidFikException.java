package com.mathworks.install;

/**
 * Thrown when an installation key is not valid.
 */
public final class InvalidFikException extends Exception {
}
