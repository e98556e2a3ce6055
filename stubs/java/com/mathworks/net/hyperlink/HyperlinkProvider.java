/* Replacement for the outside hyperlink library (not available): makes hyperlinks for setup notes; nothing here calls it. */
package com.mathworks.net.hyperlink;

/**
 * Given to an installation configuration that writes setup notes.
 */
public interface HyperlinkProvider {
}
