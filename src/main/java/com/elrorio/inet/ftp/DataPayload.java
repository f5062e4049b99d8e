package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;

/**
 * This class represents a host address read from a buffer together with
 * the TransferType associated with it.
 */

public final class DataPayload extends HostAddress {

    // Transfer type associated with the address.
    private final TransferType type;


    /**
     * Constructs a new instance containing the address specified in the
     * given byte array at the specified index, and the given transfer type
     * @param buffer buffer holding the address
     * @param offset index of the address within the buffer
     * @param xferType TransferType state pattern instance.
     */
    public DataPayload(byte[] buffer, int offset, TransferType xferType) {
        super(buffer, offset);

        // Verify requirement met.
        Assert.notNull(xferType);
        type = xferType;
    }


    /**
     * Returns the TransferType instance associated with this
     * payload.
     * @return TransferType reference
     */
    public TransferType getData() {
        return type;
    }
}
