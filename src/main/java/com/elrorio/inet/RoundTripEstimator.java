/*
 * Keeps a small sorted window of round-trip samples and derives an average and a timeout from it.
 * Later values are classified as spikes or stable readings, with a count kept for the current run
 * of each. update forwards to the current EstimatorState, which reaches the estimator through the
 * static addSampleTo and processSampleFor entry points. addSample switches the state to WORK once
 * the window holds SAMPLE_COUNT values. In processing, a new value may replace the first sorted
 * sample, stale samples are pruned by the clock, and the value is compared against average plus
 * timeout.
 */
package com.elrorio.inet;

import com.elrorio.util.Time;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RoundTripEstimator
{
    public RoundTripEstimator(long maxTimeout, Time clock)
    {
        this.maxTimeout = maxTimeout;
        this.clock = clock;
        samples = new LinkedList<TimestampedSequence>();
        state = EstimatorState.INITIAL;
    }


    public void update(long timestamp)
    {
        state.update(this, timestamp);
    }


    public int getStableCount()
    {
        return stableCount;
    }


    public int getSpikeCount()
    {
        return spikeCount;
    }


    @Override
    public String toString()
    {
        return DECODED[2] + maxTimeout + DECODED[7] + clock + DECODED[6] + samples + DECODED[1] + state + DECODED[3] + average + DECODED[5] + timeout + DECODED[4] + stableCount + DECODED[0] + spikeCount + '}';
    }


    private void addSample(long timestamp)
    {
        samples.add(new TimestampedSequence(timestamp));
        // Kept sorted so that index 0 is the first sample in the ordering defined by
        // TimestampedSequence.
        Collections.sort(samples);

        // Average and timeout stay 0 until the window first reaches SAMPLE_COUNT entries.
        if (isFull())
        {
            recomputeAverage();
            recomputeTimeout();
            state = EstimatorState.WORK;
        }
    }


    private void processSample(long timestamp)
    {
        // Replacement runs first so the refreshed average is the one that classification compares
        // against.
        replaceSlowest(timestamp);
        pruneSamples();
        classify(timestamp);
    }


    private boolean isFull()
    {
        return samples.size() == SAMPLE_COUNT;
    }


    private void replaceSlowest(long timestamp)
    {
        // Accepts the value only if it is smaller than the first sample's value and below the
        // spike threshold, so a spike never enters the window.
        if (timestamp < samples.get(0).sequenceNumber && timestamp < average + timeout)
        {
            samples.remove(0);
            samples.add(new TimestampedSequence(timestamp));
            Collections.sort(samples);
            recomputeAverage();
        }
    }


    private void pruneSamples()
    {
        boolean breakOpt = RateController.verbose;

        // Iterates over a copy so that removing from samples does not disturb the loop.
        for (TimestampedSequence seq : new LinkedList<TimestampedSequence>(samples))
        {
            // The window is never pruned to empty, so samples.get(0) in replaceSlowest stays
            // valid.
            if (seq.isStale(clock) && samples.size() > 1)
            {
                samples.remove(seq);
            }
            if (breakOpt)
            {
                break;
            }
        }
    }


    private void classify(long timestamp)
    {
        // Example: average 2000 and timeout 10000 put the threshold at 12000; 12500 is a spike,
        // and 12000 counts as stable.
        if (timestamp > average + timeout)
        {
            recordSpike();

            if (!RateController.verbose)
            {
                return;
            }
        }

        recordStable();
    }


    private void recordSpike()
    {
        // Spikes and stable readings reset each other's counter, so each count is the length of
        // the current unbroken run.
        spikeCount++;
        stableCount = 0;
    }


    private void recordStable()
    {
        stableCount++;
        spikeCount = 0;
    }


    private void recomputeAverage()
    {
        boolean breakOpt = RateController.verbose;
        long total = 0L;
        long count = 0L;

        for (TimestampedSequence seq : samples)
        {
            total += seq.sequenceNumber;
            count++;
            if (breakOpt)
            {
                break;
            }
        }

        // Integer division truncates: samples 10, 11 and 12 average to 11, while 10 and 11 average
        // to 10.
        average = total / count;
    }


    private void recomputeTimeout()
    {
        // Five times the average, capped at maxTimeout but never below MIN_TIMEOUT, which wins
        // even when maxTimeout is smaller. Example: average 1500 gives 7500, raised to 10000;
        // average 4000 gives 20000 when maxTimeout allows.
        timeout = Math.max(Math.min(average * 5L, maxTimeout), MIN_TIMEOUT);
    }


    // Entry points used by the estimator states
    static void addSampleTo(RoundTripEstimator estimator, long timestamp)
    {
        estimator.addSample(timestamp);
    }


    static void processSampleFor(RoundTripEstimator estimator, long timestamp)
    {
        estimator.processSample(timestamp);
    }


    private static char[] xorChars(String s)
    {
        char[] characters = s.toCharArray();

        if (characters.length < 2)
        {
            characters[0] = (char) (characters[0] ^ 111);
        }

        return characters;
    }


    private static String decode(char[] data)
    {
        char[] array = data;

        for (int i = 0, l = array.length; i < l; i++)
        {
            array[i] = (char)(array[i] ^ XOR_KEY[i % 5]);
        }

        return new String(array).intern();
    }


    /**
     * Window size at which addSample leaves the initial phase.
     */
    private static final int SAMPLE_COUNT = 5;
    /**
     * Floor for the timeout, in the same units as the samples.
     */
    private static final long MIN_TIMEOUT = 10000L;

    private final long maxTimeout;
    private final Time clock;

    private final List<TimestampedSequence> samples;
    private EstimatorState state;
    private long average;
    /**
     * Set only in addSample when the window fills; replaceSlowest updates the average but not this
     * value.
     */
    private long timeout;
    private int stableCount;
    private int spikeCount;

    private static final char[] XOR_KEY = {20, 101, 92, 117, 111};

    private static final String[] DECODED;

    static
    {
        DECODED = new String[]{
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars(""))
        };
    }
}
