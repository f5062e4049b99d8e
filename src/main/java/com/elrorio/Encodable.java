package com.elrorio;

import java.math.BigInteger;

/**
 * An RSA key as a pair of numbers: the exponent first, the modulus second.
 */
public interface Encodable {

    /**
     * The exponent, public or private depending on the key.
     */
    BigInteger getFirst();

    BigInteger getSecond();
}
