/*
 * Signals a failure while handling a multipart request; as a ServletException it fits the throws
 * clauses of servlet and filter methods.
 */
package com.elrorio.inet.mft.transport.web.multipart;

import javax.servlet.ServletException;

public class MultipartException extends ServletException {

    public MultipartException(String s) {
        super(s);
    }

    public MultipartException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
