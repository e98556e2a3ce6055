package com.mathworks.install;

/**
 * How much of a product has been read: nothing, only its common part, only its part for the
 * architecture, or both, when it is ready to install.
 */
enum ProductState {
    NOTHING,
    COMMON_ONLY,
    ARCH_ONLY,
    /**
     * Reached only once both the common and the architecture parts are read.
     */
    READY_TO_INSTALL
}
