package com.mathworks.install.condition;

import com.mathworks.install.Product;

import java.util.Collection;

/**
 * Conditions on the architecture, passed as the path; the products are ignored.
 */
public enum ArchConditions implements Condition {
    /**
     * Holds for the Windows architectures, win32 and win64, ignoring case.
     */
    WINDOWS {
        @Override
        public boolean isSatisfied(String arch, Collection<? extends Product> productCollection) {
            // Exact names only, case aside: "WIN64" holds, while "win64x" and null do not.
            return "win32".equalsIgnoreCase(arch) || "win64".equalsIgnoreCase(arch);
        }
    }
}
