package com.elrorio.util;

/**
 * Checks of method parameters; the same checks as {@link Assert} under the names its callers use.
 */
public final class Parameters {

    private Parameters() {
    }

    /**
     * Each method only passes its arguments on to Assert; what fails and how is decided there.
     */
    public static void assertNotNull(Object value) {
        Assert.notNull(value);
    }

    public static void assertTrue(boolean condition, String message) {
        Assert.isTrue(condition, message);
    }

    public static void assertGreater(long value, long bound, String message) {
        Assert.greater(value, bound, message);
    }

    public static void assertGreaterOrEqual(long value, long bound, String message) {
        Assert.greaterOrEqual(value, bound, message);
    }

    public static void assertStateValid(boolean condition, String message) {
        Assert.isValidState(condition, message);
    }
}
