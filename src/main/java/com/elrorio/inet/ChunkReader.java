/*
 * Reads an input stream on a background daemon thread, cuts it into chunks of chunkSize bytes, and
 * groups up to chunksPerBatch chunks into a batch. Batches pass to the consumer through a blocking
 * queue holding at most three. The consumer calls nextBatch, which wraps each batch in
 * PayloadMessage2 objects and a ChunkScheduler stamped with the connection id and a rising
 * sequence number. An empty batch marks the end of the stream. A failure on the reader thread is
 * stored and rethrown to the consumer, and stop ends the waits on both sides within one poll
 * interval.
 */
package com.elrorio.inet;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.Time;
import com.elrorio.util.collections.CircularBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Reads input stream in batch chunk(s).
 */
public class ChunkReader implements Runnable {

    /**
     * Bounds each queue wait so the stopped flag is rechecked at least every 100 ms.
     */
    private final static Time pollInterval = Time.millis(100L);
    /**
     * Once three batches are waiting, the reader blocks in enqueue until the consumer takes one.
     * This caps buffered data at about three times chunksPerBatch times chunkSize bytes.
     */
    private final static int QUEUE_CAPACITY = 3;

    private final int connectionId;
    private final InputStream input;
    private final BlockingQueue<CircularBuffer<byte[]>> queue;
    private final int chunksPerBatch;
    private final int chunkSize;

    /**
     * Read and advanced only in toBatch, on the thread calling nextBatch. It is not volatile, so
     * it should be driven from a single consumer thread.
     */
    private int sequence;
    /**
     * Volatile because stop is called from another thread than the reader and consumer loops that
     * check it.
     */
    private volatile boolean stopped;
    /**
     * Written by the reader thread and read by nextBatch on the consumer thread, hence volatile.
     */
    private volatile Throwable failure;
    /**
     * Latched by nextBatch once it sees the end marker or gets nothing back after stop. Later
     * calls then return null without touching the queue.
     */
    private boolean finished;

    public ChunkReader(int connectionId, InputStream input, int chunksPerBatch, int chunkSize) {
        this.connectionId = connectionId;
        this.input = input;
        this.queue = new ArrayBlockingQueue<CircularBuffer<byte[]>>(QUEUE_CAPACITY);
        this.chunksPerBatch = chunksPerBatch;
        this.chunkSize = chunkSize;
    }

    public void start() {
        Thread thread = new Thread(this, threadName);
        // Daemon, so a reader blocked inside input.read does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        boolean ok = RateController.verbose;
        try {
            CircularBuffer<byte[]> batch;
            // Ends at end of stream, when readBatch returns null, or on stop. The stopped flag is
            // only checked between batches and enqueue attempts, never during a blocking read.
            while (!stopped && (batch = readBatch()) != null) {
                enqueue(batch);
                if (ok) break;
            }
            // Enqueues an empty batch as the end marker that nextBatch turns into finished.
            signalEnd();
        } catch (Throwable e) {
            // No end marker is queued on this path. The stored failure is rethrown by nextBatch
            // when it is next entered.
            failure = e;
        }
    }

    public void stop() {
        stopped = true;
    }

    public ChunkScheduler nextBatch() throws IOException {
        boolean ok = RateController.verbose;
        // Checked before finished, so a stored failure is rethrown on every call, even after the
        // end was reached.
        if (failure != null) {
            throw IOTools.ioException(failure);
        }
        if (finished) {
            return null;
        }
        CircularBuffer<byte[]> batch = null;
        // Polls in 100 ms slices rather than waiting indefinitely, so a stop call ends the wait.
        while (!stopped && batch == null) {
            try {
                batch = queue.poll(pollInterval.value, pollInterval.unit);
            } catch (InterruptedException e) {
                if (!ok) continue;
                break;
            }
        }
        // A null batch means the wait ended with nothing received, for example after stop. An
        // empty batch is the reader's end marker. Either way the consumer is marked finished.
        if (batch == null || batch.isEmpty()) {
            finished = true;
            return null;
        }
        return toBatch(batch);
    }

    /**
     * Example with chunkSize 4, chunksPerBatch 3 and a 10-byte stream: chunks of 4, 4 and 2 bytes
     * form one batch. The next call gets null from readChunk at once, so it returns null.
     */
    private CircularBuffer<byte[]> readBatch() throws IOException {
        boolean ok = RateController.verbose;
        CircularBuffer<byte[]> batch = new CircularBuffer<byte[]>(chunksPerBatch);
        int i = 0;
        byte[] bytes;
        while (i < chunksPerBatch && (bytes = readChunk()) != null) {
            batch.put(bytes);
            i++;
            if (ok) break;
        }
        // Returning null for an empty batch is what ends the loop in run, so any returned batch
        // holds at least one chunk.
        return batch.isEmpty() ? null : batch;
    }

    /**
     * Blocks until the queue accepts the batch or stop is called. After stop, the batch is
     * dropped.
     */
    private void enqueue(CircularBuffer<byte[]> batch) {
        boolean ok = RateController.verbose;
        boolean enqueued = false;
        while (!stopped && !enqueued) {
            try {
                enqueued = queue.offer(batch, pollInterval.value, pollInterval.unit);
            } catch (InterruptedException e) {
                if (ok) break;
            }
        }
    }

    private void signalEnd() {
        // A zero-capacity buffer serves as the end marker that nextBatch detects with isEmpty.
        enqueue(new CircularBuffer<byte[]>(0));
    }

    /**
     * Loops because InputStream.read may return fewer bytes than requested. Returns a full chunk
     * unless the stream ends first.
     */
    private byte[] readChunk() throws IOException {
        boolean ok = RateController.verbose;
        byte[] chunk = new byte[chunkSize];

        int pos = 0;
        int remaining = chunk.length;
        int read = 0;
        while (remaining > 0 && (read = input.read(chunk, pos, remaining)) != -1) {
            pos += read;
            remaining -= read;
            if (ok) break;
        }

        // The stream ended. A partly filled chunk is returned as a trimmed copy, for example 3
        // bytes read into an 8-byte chunk gives a 3-byte array. Null is returned when nothing was
        // read.
        if (read == -1) {
            return pos > 0 ? (remaining > 0 ? ArrayTools.copy(chunk, new byte[pos]) : chunk) : null;
        }

        return chunk;
    }

    /**
     * The current sequence goes to both the messages and the scheduler before it is incremented.
     * Batches are therefore numbered 0, 1, 2 and so on for each reader.
     */
    private ChunkScheduler toBatch(CircularBuffer<byte[]> batch) {
        PayloadMessage2[] chunks = toResponses(batch);
        ChunkScheduler toBeSent = new ChunkScheduler(connectionId, sequence, chunks);
        sequence++;
        return toBeSent;
    }

    private PayloadMessage2[] toResponses(CircularBuffer<byte[]> batch) {
        boolean ok = RateController.verbose;
        // Sized by filled(), the number of chunks actually stored. Each message carries its index
        // within the batch and the batch size, so a three-chunk batch yields indexes 0, 1 and 2,
        // each with total 3.
        PayloadMessage2[] responses = new PayloadMessage2[batch.filled()];
        int i = 0;
        for (byte[] chunk : batch) {
            responses[i] = new PayloadMessage2(connectionId, sequence, i, responses.length, chunk);
            i++;
            if (ok) break;
        }
        return responses;
    }

    private static final String threadName = decodeString(decodeChars(""));

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x63;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
