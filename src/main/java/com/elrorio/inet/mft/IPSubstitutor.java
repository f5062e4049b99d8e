package com.elrorio.inet.mft;

import com.elrorio.util.SuppressObfuscation;

/**
 * Replaces the IP addresses of a server's settings by those of another server (failover).
 */
public interface IPSubstitutor {

    String substitute(String ip);

    /** Leaves every address as it is. */
    @SuppressObfuscation
    class NullSubstitutor implements IPSubstitutor {

        /**
         * Returns its argument unchanged, null included.
         */
        public String substitute(String ip) {
            return ip;
        }

        @Override
        public boolean equals(Object o) {
            // Every NullSubstitutor equals every other, as it holds no state; subclasses compare
            // unequal.
            return o != null && getClass() == o.getClass();
        }

        @Override
        public int hashCode() {
            return getClass().hashCode();
        }
    }
}
