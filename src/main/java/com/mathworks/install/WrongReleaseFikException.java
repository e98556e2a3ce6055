package com.mathworks.install;

/**
 * Thrown when an installation key belongs to an older release.
 */
public final class WrongReleaseFikException extends Exception {
}
