package com.elrorio.inet.vfs;

import java.net.InetAddress;

/**
 * Decides whether an account may be used from a client address.
 */
public interface IPAccessVerifier {

    void verify(InetAddress address) throws AccessDeniedException;

    /**
     * Account copies call this so that each account gets its own verifier.
     */
    IPAccessVerifier copy();

    /**
     * A checked exception, unrelated to the vfs AccessDeniedException login exception.
     */
    class AccessDeniedException extends Exception {

        public AccessDeniedException(String message) {
            super(message);
        }
    }

    /** Lets every address in. */
    class NullVerifier implements IPAccessVerifier {

        public void verify(InetAddress address) {
        }

        public IPAccessVerifier copy() {
            return new NullVerifier();
        }
    }
}
