package com.elrorio.util;

/**
 * Argument and state checks. A failed argument check throws {@link IllegalArgumentException},
 * a failed state check {@link IllegalStateException}.
 */
public final class Assert {

    private Assert() {
    }

    /**
     * Checks that the value is not null.
     * @param value the value to check
     */
    public static void notNull(Object value) {
        if (value == null) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Checks that the value is not null.
     * @param value the value to check
     * @param message the message of the exception
     */
    public static void notNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Checks that the string is neither null nor empty.
     * @param value the string to check
     */
    public static void isValidString(String value) {
        if (!StringTools.isValidString(value)) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Checks that the number is a TCP/UDP port (0 to 65535).
     * @param port the port to check
     */
    public static void isValidPort(int port) {
        // With a null message, the exception carries no text.
        inRangeInclusive(port, 0, 65535, null);
    }

    /**
     * Checks that offset and length select a part of the array.
     * @param array the array
     * @param offset the offset of the part
     * @param length the length of the part
     */
    public static void isValidArray(byte[] array, int offset, int length) {
        notNull(array);
        // The test is written as offset > array.length - length so that no int sum can overflow.
        // E.g. offset Integer.MAX_VALUE with length 1 is rejected instead of wrapping negative.
        if (offset < 0 || length < 0 || offset > array.length - length) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * A null message is allowed; the exception then has none.
     */
    public static void isTrue(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void isFalse(boolean condition, String message) {
        isTrue(!condition, message);
    }

    /**
     * Checks a state of an object.
     * @param condition true when the state is valid
     * @param message the message of the exception
     */
    public static void isValidState(boolean condition, String message) {
        // Unlike the other checks, this one throws IllegalStateException.
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static void areEqual(long value, long expected, String message) {
        isTrue(value == expected, message);
    }

    public static void areEqual(Object value, Object expected, String message) {
        // Null equals only null; otherwise the value's equals decides.
        isTrue(value == null ? expected == null : value.equals(expected), message);
    }

    public static void greater(long value, long bound, String message) {
        isTrue(value > bound, message);
    }

    public static void greaterOrEqual(long value, long bound, String message) {
        isTrue(value >= bound, message);
    }

    public static void less(long value, long bound, String message) {
        isTrue(value < bound, message);
    }

    public static void lessOrEqual(long value, long bound, String message) {
        isTrue(value <= bound, message);
    }

    public static void inRangeInclusive(long value, long lower, long upper, String message) {
        // Both bounds belong to the range; int arguments widen to long.
        isTrue(value >= lower && value <= upper, message);
    }

    public static void inRangeExclusive(long value, long lower, long upper, String message) {
        isTrue(value > lower && value < upper, message);
    }
}
