package com.elrorio.inet.ftp.handler;

import com.elrorio.util.functor.BinaryPredicate;

/**
 * Matches a cipher suite that a socket supports with one the settings allow; names compare ignoring case.
 */
public class CipherSuiteFilter extends BinaryPredicate<String, String> {

    /**
     * The handler is not kept; a match depends only on the two names.
     */
    public CipherSuiteFilter(SslSessionHandler handler) {
    }

    public boolean evaluate(String supported, String allowed) {
        // A null allowed name gives false.
        return supported.equalsIgnoreCase(allowed);
    }
}
