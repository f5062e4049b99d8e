package com.elrorio.util;

/**
 * Unchecked casts.
 */
public final class Cast {

    private Cast() {
    }

    /**
     * @return the object as the type that the caller expects
     */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object object) {
        // Nothing is checked here; a wrong type fails with ClassCastException where the caller
        // uses the result.
        return (T) object;
    }

    /**
     * @return true if the object is an instance of the type
     */
    public static boolean instance(Object object, Class<?> type) {
        // Returns false for a null object.
        return type.isInstance(object);
    }
}
