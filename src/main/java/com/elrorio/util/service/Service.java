package com.elrorio.util.service;

/**
 * An interface for service-like objects.
 *
 * @param <T> the configuration information used by the <code>Service</code> when starting.
 */
public interface Service<T> {

    /**
     * Returns <code>true</code> if the <code>Service</code> has been started but not stopped, <code>false</code> otherwise.
     */
    boolean isStarted();

    /**
     * Starts the <code>Service</code> with the specified configuration.
     *
     * @param configuration the specified configuration.
     * @throws ServiceException if an error occurred while starting the <code>Service</code>.
     */
    void start(T configuration) throws ServiceException;

    /**
     * Stops the <code>Service</code> if it has been started.
     */
    void stop();

    /**
     * Disposes of all system resources used by the <code>Service</code> if necessary.
     */
    void dispose();

    /**
     * A wrapper <code>Exception</code> to be thrown by <code>Service</code> implementations when needed.
     */
    public static class ServiceException extends Exception {

        /**
         * Handles the appropriate <code>ServiceException</code> creation for the specified <code>Throwable</code>.
         *
         * @param x the specified <code>Throwable</code>.
         * @return if <code>x</code> is an instance of <code>ServiceException</code> then that instance is returned; otherwise, a new <code>ServiceException</code> instance with <code>x</code> as the cause is returned.
         */
        public static ServiceException serviceException(Throwable x) {
            if (x instanceof ServiceException) {
                return (ServiceException)x;
            } else if (x.getMessage() != null) {
                return new ServiceException(x.getMessage(), x);
            } else {
                return new ServiceException(x);
            }
        }

        /**
         * Constructs a new <code>ServiceException</code> that includes the current stack trace.
         */
        public ServiceException() { }

        /**
         * Constructs a new <code>ServiceException</code> with the specified detail message.
         * The cause is not initialized, and may subsequently be initialized by a call to {@link #initCause}.
         *
         * @param message the detail message. The detail message is saved for later retrieval by the {@link #getMessage()} method.
         */
        public ServiceException(String message) {
            super(message);
        }

        /**
         * Constructs a new <code>ServiceException</code> with the specified detail message and cause.
         * Note that the detail message associated with <code>cause</code> is <i>not</i> automatically incorporated into this exception's detail message.
         *
         * @param message the detail message (which is saved for later retrieval by the {@link #getMessage()} method).
         * @param cause   the cause (which is saved for later retrieval by the {@link #getCause()} method). (A <tt>null</tt> value is permitted, and indicates that the cause is nonexistent or unknown.)
         */
        public ServiceException(String message, Throwable cause) {
            super(message, cause);
        }

        /**
         * Constructs a new <code>ServiceException</code> with the specified cause and a detail message of <tt>(cause==null ? null : cause.toString())</tt> (which typically contains the class and detail message of <tt>cause</tt>).
         *
         * @param cause the cause (which is saved for later retrieval by the {@link #getCause()} method). (A <tt>null</tt> value is permitted, and indicates that the cause is nonexistent or unknown.)
         */
        public ServiceException(Throwable cause) {
            super(cause);
        }
    }
}
