package com.elrorio.util;

import java.util.Arrays;

/**
 * Array tools.
 */
public final class ArrayTools {

    private ArrayTools() {
    }

    public static String toString(Object[] array) {
        return Arrays.toString(array);
    }

    public static String toString(byte[] array) {
        return Arrays.toString(array);
    }

    public static String toString(int[] array) {
        return Arrays.toString(array);
    }

    public static String toString(long[] array) {
        return Arrays.toString(array);
    }

    /**
     * @return true if an element of the array equals the value
     */
    public static <T> boolean contains(T[] array, T value) {
        for (T element : array) {
            // A null element matches only a null value; any other element compares by equals.
            if (element == null ? value == null : element.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the index of the first element equal to the value, or -1
     */
    public static int index(byte[] array, byte value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return true if the array ends with the suffix
     */
    public static boolean ends(byte[] array, byte[] suffix) {
        // An empty suffix always matches, and a suffix longer than the array never does.
        if (suffix.length > array.length) {
            return false;
        }
        // E.g. an array of 5 and a suffix of 2 compare from index 3.
        int offset = array.length - suffix.length;
        for (int i = 0; i < suffix.length; i++) {
            if (array[offset + i] != suffix[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return a new array holding <code>length</code> bytes of the source from the offset
     */
    public static byte[] copy(byte[] source, int offset, int length) {
        return copy(source, offset, new byte[length], 0, length);
    }

    /**
     * Copies <code>length</code> bytes of the source from its offset into the target at its offset.
     * @return the target
     */
    public static byte[] copy(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length) {
        // Throws IndexOutOfBoundsException when either range runs past its array.
        System.arraycopy(source, sourceOffset, target, targetOffset, length);
        return target;
    }

    /**
     * Fills the target with the first bytes of the source.
     * @return the target
     */
    public static byte[] copy(byte[] source, byte[] target) {
        // The target's length sets the count, so the source must be at least that long.
        return copy(source, 0, target, 0, target.length);
    }

    /**
     * Fills the target with the first elements of the source.
     * @return the target
     */
    public static <T> T[] copy(T[] source, T[] target) {
        return copy(source, 0, target);
    }

    /**
     * Fills the target with the elements of the source from the offset.
     * @return the target
     */
    public static <T> T[] copy(T[] source, int offset, T[] target) {
        // target.length elements are read from the offset, so the source needs offset +
        // target.length elements.
        System.arraycopy(source, offset, target, 0, target.length);
        return target;
    }
}
