package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.util.ByteFormat;

/**
 * Helpers of the metrics formatters.
 */
final class FormatterTools {

    private FormatterTools() {
    }

    /**
     * Scales byte counts, in place, to the unit of the greatest of them, so that they share one chart axis.
     */
    static ByteFormat.Measurement equalize(double[]... series) {
        // Empty or all-negative input is measured as zero.
        double max = 0;
        for (double[] values : series) {
            for (double value : values) {
                max = Math.max(max, value);
            }
        }
        ByteFormat.Measurement measurement = ByteFormat.measurement(max);
        for (double[] values : series) {
            for (int i = 0; i < values.length; i++) {
                // Changes the caller's arrays; the returned measurement names the unit they now
                // hold.
                values[i] /= measurement.factor;
            }
        }
        return measurement;
    }
}
