package com.mathworks.install.command;

/**
 * Reads the product version stored in a program file.
 */
public interface ProductVersionFinder
{
    /**
     * @return the version, or "" when it cannot be read
     */
    String getVerResource(String fullyQualifiedAppExe);
}
