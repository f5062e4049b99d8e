package com.elrorio.inet.mft.subsystems.searching;

/**
 * The case of each comparison in the index's queries: 1 equal, 2 greater, 3 less.
 */
final class OptionSwitchMap {

    /**
     * Indexed by ordinal; a predicate without an entry maps to 0.
     */
    static final int[] cases = new int[ComparisonPredicate.values().length];

    static {
        cases[ComparisonPredicate.EQUALS.ordinal()] = 1;
        cases[ComparisonPredicate.GREATER.ordinal()] = 2;
        cases[ComparisonPredicate.LESS.ordinal()] = 3;
    }

    private OptionSwitchMap() {
    }
}
