package com.elrorio.util;

import java.text.DecimalFormat;

/**
 * Readable form of byte counts: "512 B", "1.5 KB", "20 MB", ...
 */
public final class ByteFormat {

    /**
     * Keep the units in ascending order of factor: measurement() keeps the last unit the count
     * reaches.
     */
    private static final Measurement[] MEASUREMENTS = {
        new Measurement("B", 1D),
        new Measurement("KB", 1024D),
        new Measurement("MB", 1024D * 1024),
        new Measurement("GB", 1024D * 1024 * 1024),
        new Measurement("TB", 1024D * 1024 * 1024 * 1024)
    };

    private ByteFormat() {
    }

    /**
     * @param bytes a byte count
     * @return the count in the largest unit in which it is at least 1, with at most two decimals
     */
    public static String format(double bytes) {
        Measurement measurement = measurement(bytes);
        // For example, 1536 bytes gives 1536 / 1024 = 1.5, shown as "1.5 KB". 1048576 bytes gives
        // "1 MB", because "0.##" drops zero decimals.
        return new DecimalFormat("0.##").format(bytes / measurement.factor) + " " + measurement.unit;
    }

    /**
     * @param bytes a byte count
     * @return the largest unit in which the count is at least 1 (bytes for counts below 1 KB)
     */
    public static Measurement measurement(double bytes) {
        Measurement result = MEASUREMENTS[0];
        for (Measurement measurement : MEASUREMENTS) {
            // The unit is chosen on the absolute value, so -2048 gives "-2 KB". Counts below 1,
            // including 0, stay in bytes.
            if (Math.abs(bytes) >= measurement.factor) {
                result = measurement;
            }
        }
        return result;
    }

    /**
     * A unit of bytes: its name and the bytes it holds.
     */
    public static final class Measurement {
        public final String unit;
        public final double factor;

        public Measurement(String unit, double factor) {
            this.unit = unit;
            this.factor = factor;
        }
    }
}
