package com.elrorio.util;

/**
 * A step of a chain of string transformations; each filter hands its result on to the next one.
 */
public abstract class StringFilter {

    private final StringFilter next;

    /**
     * @param next the filter that gets the result of this one, or null
     */
    protected StringFilter(StringFilter next) {
        this.next = next;
    }

    /**
     * @return the value transformed by this filter and the ones after it
     * @throws ProcessException if a filter fails
     */
    public String apply(String value) throws ProcessException {
        String result = doApply(value);
        // This filter runs first and then hands its result down the chain; each filter in the
        // chain adds a call to the stack.
        return next != null ? next.apply(result) : result;
    }

    /**
     * Frees what this filter and the ones after it hold.
     */
    public void dispose() {
        // This filter is freed before the later ones; if doDispose throws, the later filters are
        // not reached.
        doDispose();
        if (next != null) {
            next.dispose();
        }
    }

    protected abstract String doApply(String value) throws ProcessException;

    protected abstract void doDispose();

    /**
     * Failure of a filter.
     */
    public static class ProcessException extends Exception {
        public ProcessException(Throwable cause) {
            super(cause);
        }
    }
}
