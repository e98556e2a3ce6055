package com.mathworks.install.usage;

/**
 * Creates the usage strategy of a product from the installer usages its definition lists.
 */
public final class UsageStrategyFactory {
    private static final String PROFESSIONAL = "professional";

    private UsageStrategyFactory() {
    }

    /**
     * @return the strategy of a product whose definition lists no usages: professional only
     */
    public static UsageStrategy createUsageStrategy() {
        // Differs from an empty list: no usages element means professional only, while an empty
        // one means not customer-facing.
        return new CustomerFacingUsageStrategy(PROFESSIONAL);
    }

    /**
     * @return a customer-facing strategy for those usages, or one that is not customer-facing when
     * the list is empty
     */
    public static UsageStrategy createUsageStrategy(String[] usages) {
        // usages must not be null; only its length decides the kind of strategy.
        return usages.length == 0 ? new NonCustomerFacingUsageStrategy() : new CustomerFacingUsageStrategy(usages);
    }
}
