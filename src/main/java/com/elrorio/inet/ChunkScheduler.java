/*
 * Paces the sending of a fixed array of payload chunks for one channel. next hands out chunks in
 * index order, then any indices reported missing, at most once per queue interval. When both are
 * used up, it returns a header carrying the current round number instead, at most once per cache
 * interval. It returns null whenever the chosen path is throttled. Each pass that runs out raises
 * the round number and waits for onChunkReady with that round and its missing indices; a lock
 * guards the index state that next and onChunkReady share.
 */
package com.elrorio.inet;

import com.elrorio.util.Parameters;
import com.elrorio.util.collections.IntArrayIterator;
import com.elrorio.util.collections.IntIterator;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ChunkScheduler {

    private final int channelId;
    private final PayloadMessage2[] chunks;
    private final DimensionsMessage header;
    private final Lock lock;

    private long totalBytes;
    private int nextIndex;
    /**
     * Round number: starts at -1 and rises by one each time a pass leaves nothing to send, so the
     * first finished pass makes it 0 and the header then reports 0.
     */
    private int currentIndex;
    private IntIterator blockIterator;
    /**
     * True between the end of a pass and the onChunkReady call that supplies its resend list.
     */
    private boolean awaitingBlock;

    private long lastTime;
    private long lastCached;

    public ChunkScheduler(int headerId, int channelId, PayloadMessage2[] chunks) {
        Parameters.assertGreaterOrEqual(channelId, 0L, texts[7]);
        this.channelId = channelId;
        Parameters.assertNotNull(chunks);
        this.chunks = chunks;
        header = new DimensionsMessage(headerId, channelId, -1, chunks.length);
        currentIndex = -1;
        this.lock = new ReentrantLock();
        blockIterator = new IntIterator.NullIterator();

        computeTotal();
    }

    public int getChannelId() {
        return channelId;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public boolean isExhausted() {
        return nextIndex >= chunks.length;
    }

    public boolean isFinished() {
        lock.lock();
        try {
            return isExhausted() && !blockIterator.hasNext();
        }
        finally {
            lock.unlock();
        }
    }

    public void onChunkReady(int index, int[] missing) {
        lock.lock();
        try {
            // Only the awaited reply for the current round is taken, so stale or repeated replies
            // cannot replace the resend list; an empty missing array leaves the scheduler finished
            // in the same round.
            if (index == currentIndex && awaitingBlock) {
                blockIterator = new IntArrayIterator(missing);
                awaitingBlock = false;
            }
        }
        finally {
            lock.unlock();
        }
    }

    public AbstractEndpoint next(long queueInterval, long cacheInterval) {
        return isFinished() ? nextCached(cacheInterval) : nextFromQueue(queueInterval);
    }

    public String toString() {
        return texts[2] + channelId + texts[5] + chunks.length
            + texts[1] + totalBytes + texts[4] + nextIndex
            + texts[6] + blockIterator
            + texts[3] + lastTime + texts[0] + lastCached + '}';
    }

    private void computeTotal() {
        totalBytes = 0;
        for (int i = 0; i < chunks.length; i++) {
            totalBytes += chunks[i].payload.length;
        }
    }

    private AbstractEndpoint nextFromQueue(long queueInterval) {
        if (!TimeUtil.isPast(lastTime + queueInterval)) {
            return null;
        }

        lock.lock();
        try {
            // Missing indices take priority over new ones. Example with three chunks: calls return
            // 0, 1, 2; taking 2 makes the scheduler finished and moves currentIndex from -1 to 0,
            // and later calls return the header with height 0 until onChunkReady(0, {1}) makes the
            // next call return chunk 1 and then start round 1.
            int index = blockIterator.hasNext()
                ? blockIterator.next()
                : nextIndex++;

            if (isFinished()) {
                currentIndex++;
                awaitingBlock = true;
            }

            lastTime = TimeUtil.now();

            return chunks[index];
        }
        finally {
            lock.unlock();
        }
    }

    private AbstractEndpoint nextCached(long cacheInterval) {
        if (!TimeUtil.isPast(lastCached + cacheInterval)) {
            return null;
        }

        lock.lock();
        try {
            header.height = currentIndex;

            lastCached = TimeUtil.now();

            return header;
        }
        finally {
            lock.unlock();
        }
    }

    private static final String[] texts = {
        decodeText(decodeChars("")),
        decodeText(decodeChars("")),
        decodeText(decodeChars("")),
        decodeText(decodeChars("")),
        decodeText(decodeChars("")),
        decodeText(decodeChars("")),
        decodeText(decodeChars("")),
        decodeText(decodeChars(""))
    };

    // Decodes the encoded string constants.
    private static char[] decodeChars(String v) {
        char[] c = v.toCharArray();
        if (c.length < 2) {
            c[0] ^= 0x3D;
        }
        return c;
    }

    private static String decodeText(char[] c) {
        for (int i = 0, n = c.length; i < n; i++) {
            switch (i % 5) {
                case 0: { c[i] ^= 20; } break;
                case 1: { c[i] ^= 9; } break;
                case 2: { c[i] ^= 24; } break;
                case 3: { c[i] ^= 98; } break;
                default: { c[i] ^= 61; }
            }
        }
        return new String(c).intern();
    }

}
