/*
 * Holds three values of independent types as an immutable triple; the fields are set once in the
 * constructor, and three() builds one without repeating the type arguments.
 */
package com.elrorio.util;

/**
 * Three values.
 */
public final class Three<F, S, T> {

    private final F first;
    private final S second;
    private final T third;

    public Three(F first, S second, T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public static <F, S, T> Three<F, S, T> three(F first, S second, T third) {
        return new Three<F, S, T>(first, second, third);
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    public T getThird() {
        return third;
    }
}
