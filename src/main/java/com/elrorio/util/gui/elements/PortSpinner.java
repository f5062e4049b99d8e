package com.elrorio.util.gui.elements;

/**
 * Spinner of a TCP/IP port number (1 to 65535 unless other bounds are given).
 */
public class PortSpinner extends IntegerSpinner {

    /**
     * Default bounds: 1 to 65535, the largest 16-bit port number; 0 is left out.
     */
    private static final long MIN_PORT = 1L;
    private static final long MAX_PORT = 65535L;

    public PortSpinner() {
        this(MIN_PORT, MAX_PORT);
    }

    public PortSpinner(int value) {
        this(MIN_PORT, MAX_PORT, value);
    }

    public PortSpinner(long minValue, long maxValue) {
        super(minValue, maxValue);
    }

    public PortSpinner(long minValue, long maxValue, int value) {
        super(minValue, maxValue, 1L, value);
    }
}
