package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;

/** A web request that cannot be served: the message for the log, and the error key shown to the user. */
public class ProcessException extends Exception {

    private final String errorKey;

    /**
     * The error key comes first here but last in the constructor that takes a cause.
     */
    public ProcessException(String errorKey, String message) {
        super(message);
        this.errorKey = errorKey;
    }

    public ProcessException(String message, Throwable cause, String errorKey) {
        super(message, cause);
        this.errorKey = errorKey;
    }

    /**
     * Only the error key reaches the result; the message and cause do not.
     */
    public void setupResult(ResponseResult result) {
        result.setErrorKey(errorKey);
    }
}
