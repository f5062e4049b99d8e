/*
 * Spreads a fixed bit rate evenly over a number of connections and turns each connection's share
 * into a per-byte delay. setConnections alone recomputes state: it derives bytes per second, then
 * the delay, then logs at FINE level, and before its first call delay is 0. The transferred count
 * is only stored and returned here.
 */
package com.elrorio.inet;

import com.elrorio.util.BitRate;
import com.elrorio.util.Parameters;
import com.elrorio.util.Time;

import java.util.logging.Level;
import java.util.logging.Logger;

public class BandwidthLimiter implements TransferThrottle {

    private final BitRate rate;
    private final long period;
    private final Logger logger;

    private int connections;
    private double bytesPerSecond;
    /**
     * Volatile, so a thread reading transferred or delay sees the latest write; connections and
     * bytesPerSecond are plain fields.
     */
    private volatile long transferred;
    private volatile long delay;

    /**
     * Index 0 is the logStatus format pattern, indexes 1 through 5 are the toString labels, and
     * index 6 is the logger name.
     */
    private static final String[] strings = {decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    public BandwidthLimiter(BitRate rate, Time period) {
        Parameters.assertNotNull(rate);
        this.rate = rate;
        this.period = period.toMicros();
        this.logger = Logger.getLogger(strings[6]);
    }

    public void setConnections(int connections) {
        this.connections = connections;
        // Order matters here, because computeDelay reads the bytesPerSecond value that this call
        // has just set.
        computeBytesPerSecond();
        computeDelay();
    }

    public long getPeriod() {
        return period;
    }

    public void setTransferred(long t) {
        transferred = t;
    }

    public long getDelay() {
        return delay;
    }

    public long getTransferred() {
        return transferred;
    }

    @Override
    public String toString() {
        return strings[5] + rate + strings[4] + period + strings[1] + connections + strings[2] + transferred + strings[3] + delay + '}';
    }

    private void computeBytesPerSecond() {
        // Converts bits to bytes and splits them across connections: 8,000,000 bit/s over 4
        // connections gives 8,000,000 / 32 = 250,000 bytes per second. With 0 connections the
        // divisor is 0.0, so a positive rate yields Infinity.
        bytesPerSecond = rate.toBitps() / (connections * 8.0);
    }

    private void computeDelay() {
        // Gives microseconds per byte: 1E6 / 250,000 rounds to 4. Infinity gives 0, and Math.round
        // of NaN is also 0.
        delay = Math.round(1E6 / bytesPerSecond);
        logStatus();
    }

    private void logStatus() {
        // The check skips the String.format work when FINE is off.
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(strings[0], bytesPerSecond, transferred, delay));
        }
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
