package com.elrorio;

/**
 * Signs messages and verifies their signatures.
 */
public interface DigitalSign {

    byte[] sign(byte[] message);

    /**
     * True if signed is a valid signature of message.
     */
    boolean verify(byte[] message, byte[] signed);
}
