package com.elrorio.util.io.xml.bean;

/**
 * Finds the class of a class name used in an XML bean document.
 */
public interface ClassResolver {

    /**
     * Failures of the lookup come out wrapped as the cause of a ResolvingException.
     */
    Class resolve(String className) throws ResolvingException;

    public static class ResolvingException extends Exception {

        public ResolvingException(Throwable cause) {
            super(cause);
        }
    }
}
