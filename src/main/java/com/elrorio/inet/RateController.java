/*
 * Paces packet sending by deriving a per-connection byte rate from a bit rate and the connection
 * count, then turning that rate into a delay between packets in microseconds. setConnections must
 * run first, since it sets the initial state and rate. Each value passed to setTransferred is
 * stored, fed to a RoundTripEstimator and handed to the current RateState, which can call back
 * into the additive or proportional adjuster. Those raise or lower the rate from the estimator's
 * stable and spike counts and recompute the delay, which is kept in volatile fields for readers on
 * other threads.
 */
package com.elrorio.inet;

import com.elrorio.util.BitRate;
import com.elrorio.util.Parameters;
import com.elrorio.util.Time;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RateController implements TransferThrottle {
  private static final int LOW_THRESHOLD = 1;
  private static final int HIGH_THRESHOLD = 5;
  private static final int LARGE_THRESHOLD = 10;
  private static final int BACKOFF_STEP = 3;
  private static final int SCALE_DIVISOR = 10;
  private static final double GROWTH_EXPONENT = 1.5;

  private final BitRate bitRate;
  private final long intervalMicros;
  private final RoundTripEstimator history;
  private final Logger logger;

  private int streamCount;
  private RateState state;
  private double bytesPerSecond;
  /**
   * Holds the last value passed to setTransferred; volatile so getTransferred on another thread
   * sees it.
   */
  private volatile long roundTripMicros;
  /**
   * Delay between packets in micros, recomputed after every rate change and read through getDelay.
   */
  private volatile long packetIntervalMicros;
  /**
   * Last amount added by adjustRateAdditive; a later spike subtracts this same amount, and it is 0
   * until the first raise.
   */
  private double increment;

  /**
   * Static flag shared by all instances and read by DatagramTransport's logging; while it is
   * false, each adjuster stops right after a rate increase.
   */
  public static boolean verbose;

  public RateController(BitRate bitRate, Time interval, long maxTimeout, Time clock) {
    Parameters.assertNotNull(bitRate);
    this.bitRate = bitRate;
    this.intervalMicros = interval.toMicros();
    this.history = new RoundTripEstimator(maxTimeout, clock);
    this.logger = Logger.getLogger(labels[10]);
  }

  public void setConnections(int connections) {
    streamCount = connections;
    // Every call resets state to START, so changing the connection count restarts the rate phases.
    state = RateState.START;

    // Order matters: the delay is derived from the rate computed just before.
    updateBytesPerSecond();
    updatePacketInterval();
  }

  public long getPeriod() {
    return intervalMicros;
  }

  public void setTransferred(long bytes) {
    // Stored before the estimator and state see it, so getTransferred already returns the new
    // value while they run.
    roundTripMicros = bytes;
    history.update(roundTripMicros);
    // state stays null until setConnections runs, so calling this earlier throws
    // NullPointerException.
    state.update(this);
  }

  public long getDelay() {
    return packetIntervalMicros;
  }

  public long getTransferred() {
    return roundTripMicros;
  }

  @Override
  public String toString() {
    return new StringBuilder()
        .append(labels[5])
        .append(bitRate)
        .append(labels[2])
        .append(streamCount)
        .append(labels[8])
        .append(intervalMicros)
        .append(labels[1])
        .append(history)
        .append(labels[7])
        .append(state)
        .append(labels[3])
        .append(bytesPerSecond)
        .append(labels[6])
        .append(roundTripMicros)
        .append(labels[0])
        .append(packetIntervalMicros)
        .append(labels[4])
        .append(increment)
        .append('}')
        .toString();
  }

  private static final String[] labels = {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))
  };

  private void updateBytesPerSecond() {
    // Per-connection bytes per second: 8,000,000 bit/s over 4 connections gives 8,000,000 / 32 =
    // 250,000; with zero connections the divisor is 0.0, so a positive rate becomes infinity.
    bytesPerSecond = bitRate.toBitps() / (streamCount * 8.0);
  }

  private void updatePacketInterval() {
    // At 250,000 bytes/s the delay is round(1,000,000 / 250,000) = 4 micros; an infinite rate
    // gives a delay of 0.
    packetIntervalMicros = Math.round(1_000_000 / bytesPerSecond);
    logState();
  }

  /**
   * When the stable count exceeds 1, adds round(stable^1.5) bytes/s (stable 4 adds 8) and, unless
   * verbose, stops there. Otherwise, or when stable is 1 or less, more than 5 spikes subtract the
   * last increment and switch the state to NORMAL.
   */
  final void adjustRateAdditive() {
    if (history.getStableCount() > LOW_THRESHOLD) {
      increment = Math.round(Math.pow(history.getStableCount(), GROWTH_EXPONENT));
      bytesPerSecond += increment;
      if (!verbose) {
        updatePacketInterval();
        return;
      }
    }

    if (history.getSpikeCount() > HIGH_THRESHOLD) {
      bytesPerSecond -= increment;
      state = RateState.NORMAL;
    }

    updatePacketInterval();
  }

  /**
   * More than 1 stable sample raises the rate: by a tenth of it above 10, else by stable mod 3
   * (stable 5 adds 2, stable 3 adds 0); unless verbose, it stops there. More than 1 spike lowers
   * it the same way, so 20 spikes cut 250,000 to 225,000.
   */
  final void adjustRateProportional() {
    int stable = history.getStableCount();
    int spikes = history.getSpikeCount();

    if (stable > LOW_THRESHOLD) {
      bytesPerSecond += (stable > LARGE_THRESHOLD) ? (bytesPerSecond / SCALE_DIVISOR) : (stable % BACKOFF_STEP);
      if (!verbose) {
        updatePacketInterval();
        return;
      }
    }

    if (spikes > LOW_THRESHOLD) {
      bytesPerSecond -= (spikes > LARGE_THRESHOLD) ? (bytesPerSecond / SCALE_DIVISOR) : (spikes % BACKOFF_STEP);
    }

    updatePacketInterval();
  }

  private void logState() {
    // Logs the rate, the last transferred value and the delay at FINE, using a format pattern from
    // the labels table.
    if (logger.isLoggable(Level.FINE)) {
      logger.log(
          Level.FINE,
          String.format(
              labels[9], bytesPerSecond, roundTripMicros, packetIntervalMicros));
    }
  }

  private static char[] decodeChars(String value) {
    char[] data = value.toCharArray();
    if (data.length < 2) data[0] ^= 120;
    return data;
  }

  /**
   * XORs each char with a five-entry key chosen by index mod 5, then interns the result.
   */
  private static String decodeString(char[] data) {
    for (int i = data.length, j = 0; i > j; j++)
      data[j] ^= new int[] {117, 5, 79, 17, 120}[j % 5];
    return new String(data).intern();
  }
}
