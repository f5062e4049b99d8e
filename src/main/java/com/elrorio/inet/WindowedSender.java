/*
 * Receives a stream of chunked payload messages for one channel and writes the chunks to an output
 * stream in sequence order. Incoming messages arrive through handle, which accepts only those from
 * the remote host, resets the inactivity deadline and dispatches back to the matching method here.
 * Those methods fill FragmentBuffers keyed by chunk id, send requests back through the transport
 * and move complete chunks in order onto a queue. start runs on the caller's thread: it registers
 * this handler, waits for the peer when passive, writes queued chunks until stopped or failed, and
 * in every case unregisters and closes the output.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;
import com.elrorio.util.Parameters;
import com.elrorio.util.Time;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WindowedSender implements Session, RecordHandler, ReplyHandler, ResultEventHandler, ResultMessageHandler, StatusMessageHandler {

    private static final Time sleepInterval = Time.millis(5);
    private static final Time pollTimeout = Time.millis(10);
    /**
     * Number of counted blocks between progress notifications; a notification also happens
     * whenever the chunk is complete.
     */
    private static final int flushInterval = 100;

    private final int channelId;
    private final OutputStream out;

    private volatile InetSocketAddress remoteAddress;

    private final MessageTransport transport;

    private final ConnectionManager registry;

    private final int windowSize;

    private final Time timeout;

    /**
     * Chunks not yet written, keyed by id; a chunk leaves this map only when it is complete and
     * its id equals nextSeq.
     */
    private final Map<Integer, FragmentBuffer> pendingChunks;
    /**
     * Complete chunks in sequence order, filled by drainInOrder and emptied by drainQueue on the
     * thread running start.
     */
    private final BlockingQueue<FragmentBuffer> readyQueue;

    private final Logger logger;

    /**
     * Starts true unless passive; in passive mode start keeps sending ControlMessage until a
     * message from the peer sets this.
     */
    private volatile boolean connected;
    private volatile boolean stopped;
    private volatile IOException failure;

    /**
     * Inactivity limit, pushed forward by every accepted incoming message; start fails once it
     * passes while nothing is ready to write.
     */
    private volatile long deadline;
    /**
     * Id of the next chunk to write; chunks below it are already queued or written.
     */
    private volatile int nextSeq;
    private volatile long bytesSent;

    private ProgressListener2 listener;
    private long frameCount;

    public WindowedSender(int channelId, OutputStream out, InetSocketAddress remoteAddress,
                          MessageTransport transport, ConnectionManager registry, int windowSize, Time timeout,
                          boolean passive) {
        this.channelId = channelId;
        Parameters.assertNotNull(out);
        this.out = out;
        Parameters.assertNotNull(remoteAddress);
        this.remoteAddress = remoteAddress;
        Parameters.assertNotNull(transport);
        this.transport = transport;
        Parameters.assertNotNull(registry);
        this.registry = registry;
        Parameters.assertGreater(windowSize, 0L, texts[5]);
        this.windowSize = windowSize;
        Parameters.assertNotNull(timeout);
        this.timeout = timeout;
        pendingChunks = new HashMap<Integer, FragmentBuffer>();
        readyQueue = new LinkedBlockingQueue<FragmentBuffer>();

        connected = !passive;

        logger = Logger.getLogger(texts[6]);
    }

    public int getConnectionId() {
        return channelId;
    }

    public void start(ProgressListener2 listener) throws IOException {
        Parameters.assertNotNull(listener);
        this.listener = listener;

        // Registered before waiting so that the peer's first reply can reach handle and set
        // connected.
        registry.addHandler(channelId, this);

        try {
            waitForStart();
            drainQueue();
            throwIfFailed();
        }
        catch (Throwable e) {
            logFailure(e);
            // Any failure, including one the peer reported through a StatusMessage, is answered
            // with a StatusMessage before being rethrown as an IOException.
            sendMessage(new StatusMessage(channelId));
            throw IOTools.ioException(e);
        }
        finally {
            registry.removeHandler(channelId);
            IOTools.close(out);
        }
    }

    public void stop() {
        stopped = true;
    }

    public long getTotalBytes() {
        return bytesSent;
    }

    public void handle(AbstractEndpoint endpoint) {
        // Only the IP address is compared, not the port; the endpoint's localAddress then replaces
        // remoteAddress, so later sends go there.
        if (sameAddress(endpoint)) {
            connected = true;
            remoteAddress = endpoint.localAddress;
            startDeadline();

            deliver(endpoint);
        }
    }

    public void dispatch(PayloadMessage2 packet) {
        FragmentBuffer chunk = getChunk(packet.sourceId);
        boolean complete = false;
        if (chunk != null) {
            complete = chunk.putBlock(packet.targetId, packet.payload);
        }
        else if (packet.sourceId >= nextSeq) {
            chunk = new FragmentBuffer(packet.sourceId, packet.flags);
            putChunk(chunk);
            complete = chunk.putBlock(packet.targetId, packet.payload);
        }
        if (complete) {
            // Progress counts only the length of packets for which putBlock returned true.
            onChunkSent(chunk, packet.payload.length);
        }

        drainInOrder();
    }

    public void dispatch(DimensionsMessage dims) {
        FragmentBuffer chunk = getChunk(dims.width);

        if (chunk != null) {
            handleChunkAck(dims, chunk);
            return;
        }

        handleNewChunk(dims);
    }

    public void onResult(OffsetMessage offsetMsg) {
        sendMessage(new OffsetReply(channelId, offsetMsg.offset));
    }

    public void handle(ResultMessage resultMsg) {
        // Completion is acknowledged only when no chunk is still being assembled; chunks already
        // in readyQueue are still written, because drainQueue keeps going until the queue is
        // empty.
        if (pendingChunks.isEmpty()) {
            sendMessage(new SimpleMessage(channelId));
            stop();
            return;
        }

        logState();
    }

    public void handle(StatusMessage statusMsg) {
        // Makes isDone true, so drainQueue finishes the queued chunks and throwIfFailed then
        // throws this exception.
        failure = new IOException(texts[1]);
    }

    private FragmentBuffer pollResponse() {
        try {
            return readyQueue.poll(pollTimeout.value, pollTimeout.unit);
        }
        catch (InterruptedException e) {
            return null;
        }
    }

    private void sendChunk(FragmentBuffer chunk) throws IOException {
        if (chunk != null) {
            chunk.writeTo(out);
            return;
        }

        // Nothing arrived within the poll timeout, or the wait was interrupted, so only then is
        // the deadline checked.
        checkInterrupted();
    }

    private void checkInterrupted() throws InterruptedIOException {
        if (TimeUtil.isPast(deadline)) {
            throwInterrupted();
        }
    }

    private boolean sameAddress(AbstractEndpoint endpoint) {
        return remoteAddress.getAddress().equals(endpoint.localAddress.getAddress());
    }

    private void deliver(AbstractEndpoint endpoint) {
        try {
            endpoint.handle(this);
        }
        catch (Exception e) {
            logDropped(endpoint);
        }
    }

    private void onChunkSent(FragmentBuffer chunk, int length) {
        frameCount++;
        bytesSent += length;

        if (frameCount % flushInterval == 0 || chunk.isComplete()) {
            notifyProgress();
        }
    }

    private void notifyProgress() {
        listener.onProgress(this, bytesSent);
    }

    private void drainInOrder() {
        FragmentBuffer chunk;
        // Moves the longest run of complete chunks starting at nextSeq. Example: nextSeq 4 with
        // chunks 4 and 5 complete queues both and leaves nextSeq at 6; if 4 is incomplete, a
        // complete 5 waits.
        while ((chunk = pendingChunks.get(nextSeq)) != null && chunk.isComplete()) {
            removeChunk(chunk);

            readyQueue.offer(chunk);

            nextSeq++;
        }
    }

    private FragmentBuffer getChunk(int id) {
        return pendingChunks.get(id);
    }

    private void putChunk(FragmentBuffer chunk) {
        pendingChunks.put(chunk.getId(), chunk);
    }

    private void removeChunk(FragmentBuffer chunk) {
        pendingChunks.remove(chunk.getId());
    }

    private void handleChunkAck(DimensionsMessage dims, FragmentBuffer chunk) {
        boolean complete = chunk.isComplete();
        int id = chunk.getId();

        // A complete chunk still held back by an earlier incomplete one gets a range request only
        // within windowSize of nextSeq. Example: nextSeq 10, windowSize 4: chunk 14 gets a
        // RangeMessage, chunk 15 only a log line.
        if (complete && id <= nextSeq + windowSize) {
            sendChunkRequest(id, dims.height);
            return;
        }
        if (!complete) {
            sendChunkBlocks(dims, chunk);
            return;
        }

        logChunk(id);
    }

    private void handleNewChunk(DimensionsMessage dims) {
        // The chunk was already written, so it gets the same RangeMessage a complete chunk gets
        // instead of a new buffer.
        if (dims.width < nextSeq) {
            sendChunkRequest(dims.width, dims.height);
            return;
        }

        // A new chunk is registered before asking for blocks so that the packets that follow find
        // its buffer.
        FragmentBuffer chunk = new FragmentBuffer(dims.width, dims.depth);
        putChunk(chunk);

        sendChunkBlocks(dims, chunk);
    }

    private void sendChunkRequest(int offset, int length) {
        sendMessage(new RangeMessage(channelId, offset, length));
    }

    private void sendChunkBlocks(DimensionsMessage dims, FragmentBuffer chunk) {
        int[] missing = chunk.getMissingIndexes();
        sendMessage(new IndexedArrayMessage(channelId, chunk.getId(), dims.height, missing));
    }

    private void waitForStart() throws IOException {
        startDeadline();
        while (!stopped && !connected) {
            sendMessage(new ControlMessage(channelId));
            sleepBetween();
        }
    }

    private void drainQueue() throws IOException {
        // Keeps writing after stop or failure until readyQueue is empty, so no completed chunk is
        // lost; the flush happens only on a normal exit.
        while (!isDone() || !readyQueue.isEmpty()) {
            FragmentBuffer chunk = pollResponse();
            sendChunk(chunk);
        }

        out.flush();
    }

    private boolean isDone() {
        return stopped || failure != null;
    }

    private void throwIfFailed() throws IOException {
        if (failure != null) {
            throw failure;
        }
    }

    private void sendMessage(AbstractEndpoint endpoint) {
        try {
            // Each message is stamped with the current remoteAddress, which handle may have
            // changed. Send errors are only logged, so a lost message never aborts start.
            endpoint.remoteAddress = remoteAddress;

            transport.send(endpoint);
        }
        catch (Exception e) {
            logError(e);
        }
    }

    private void startDeadline() {
        deadline = TimeUtil.deadline(timeout.toMicros());
    }

    private void sleepBetween() throws IOException {
        TimeUtil.sleep(sleepInterval.toMicros());

        if (TimeUtil.isPast(deadline)) {
            throwInterrupted();
        }
    }

    private void throwInterrupted() throws InterruptedIOException {
        throw new InterruptedIOException(texts[2]);
    }

    private void logDropped(AbstractEndpoint endpoint) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, texts[0] + endpoint);
        }
    }

    private void logChunk(int id) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(texts[7], id, pendingChunks, nextSeq));
        }
    }

    private void logState() {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(texts[8], pendingChunks, nextSeq));
        }
    }

    private void logError(Throwable e) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, texts[4], e);
        }
    }

    private void logFailure(Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, texts[3], e);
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
        decodeText(decodeChars("")),
        decodeText(decodeChars(""))
    };

    // Decodes the encoded string constants.
    private static char[] decodeChars(String v) {
        char[] c = v.toCharArray();
        if (c.length < 2) {
            c[0] ^= 0x4F;
        }
        return c;
    }

    /**
     * Applies one of five XOR keys to each character according to its position modulo 5, then
     * interns the result.
     */
    private static String decodeText(char[] c) {
        for (int i = 0, n = c.length; i < n; i++) {
            switch (i % 5) {
                case 0: { c[i] ^= 38; } break;
                case 1: { c[i] ^= 21; } break;
                case 2: { c[i] ^= 54; } break;
                case 3: { c[i] ^= 121; } break;
                default: { c[i] ^= 79; }
            }
        }
        return new String(c).intern();
    }

}
