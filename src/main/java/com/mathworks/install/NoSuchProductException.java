/*
 * Checked exception with no fields or message of its own.
 */
package com.mathworks.install;

public final class NoSuchProductException extends Exception {

}
