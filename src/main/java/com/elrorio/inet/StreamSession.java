/*
 * Sends the bytes of an input stream to a remote address as scheduled chunk messages, tracking
 * acknowledgements, timeouts and progress. start runs the whole transfer on the calling thread: it
 * registers with the ConnectionManager, waits until stopped or closed is set, takes timing from
 * the TransferThrottle, starts a ChunkReader, and loops fetching batches into the
 * PendingResponseMap and sending their messages plus keep-alives. Incoming messages reach the
 * handler callbacks, which update volatile state read by the loop. The finally block closes the
 * input, unregisters and stops the reader.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;
import com.elrorio.util.Parameters;
import com.elrorio.util.Time;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Transfers data from an input stream to a transport.
 */
public class StreamSession
    implements Session, AckListener, ResponseHandler, ErrorEventHandler, MessageListener, StatusMessageHandler, SimpleMessageHandler {

    /**
     * Pause between deadline checks while waiting, 5000 microseconds.
     */
    private static final Time sleepInterval = Time.micros(5000L);

    /**
     * Starting value of currentTime, 1000 microseconds, used until onError supplies a measured
     * value.
     */
    private static final Time minDelay = Time.micros(1000L);

    /**
     * Progress is reported after every 100th counted packet, e.g. packets 100, 200 and 300, and
     * also when a batch runs out.
     */
    private static final int ackEvery = 100;

    private final int connectionId;

    private final InputStream input;

    /**
     * Volatile because handle replaces it while send reads it.
     */
    private volatile InetSocketAddress address;

    private final MessageTransport messageSender;

    private final ConnectionManager connectionRegistry;

    private final int bufferSize;

    private final int windowSize;

    private final Time idleTimeout;

    private final TransferThrottle clock;

    /**
     * Batches awaiting acknowledgement, looked up by offset; windowCapacity sets its size and
     * hasCapacity gates fetching.
     */
    private final PendingResponseMap queue;

    private final Logger logger;

    /**
     * Starts as the inverse of the constructor's started argument and is set by onEndOfInput;
     * waitForInput returns once it is true.
     */
    private volatile boolean stopped;

    /**
     * Set by stop; ends every loop through isFinished.
     */
    private volatile boolean closed;

    /**
     * Set on a StatusMessage; makes isFinished true and is rethrown by throwIfFailed.
     */
    private volatile IOException failure;

    /**
     * Microsecond value passed to ChunkScheduler.next and slept between ResultMessage sends in
     * drain.
     */
    private volatile long currentTime;

    private volatile long lastTime;

    /**
     * Idle deadline; null means no timeout is armed.
     */
    private volatile Long timeoutDeadline;

    /**
     * Bytes of batches the peer has acknowledged.
     */
    private volatile long totalBytes;

    private ProgressListener2 progressListener;

    /**
     * packetCount and byteCount count only messages from batches that were not yet exhausted
     * before the send.
     */
    private long packetCount;

    private long byteCount;

    private ChunkReader relay;

    /**
     * The batch last fetched from the reader; another is fetched only after this one is exhausted.
     */
    private ChunkScheduler pending;

    private long nextCheck;

    /**
     * Set once the reader returns no batch; with an empty queue it ends runLoop.
     */
    private boolean drained;

    private static final String messages[] = {
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars(""))
    };

    /**
     * bufferSize and windowSize must be positive and every reference non-null. With started false
     * the session begins with stopped set, so waitForInput returns at once.
     */
    public StreamSession(int connectionId, InputStream input, InetSocketAddress address,
                         MessageTransport messageSender, ConnectionManager connectionRegistry,
                         int windowCapacity, int bufferSize, int windowSize, Time idleTimeout,
                         TransferThrottle clock, boolean started) {
        boolean flag = RateController.verbose;
        this.connectionId = connectionId;

        Parameters.assertNotNull(input);
        this.input = input;

        Parameters.assertNotNull(address);
        this.address = address;

        Parameters.assertNotNull(messageSender);
        this.messageSender = messageSender;

        Parameters.assertNotNull(connectionRegistry);
        this.connectionRegistry = connectionRegistry;

        Parameters.assertGreater(bufferSize, 0L, messages[0]);
        this.bufferSize = bufferSize;

        Parameters.assertGreater(windowSize, 0L, messages[2]);
        this.windowSize = windowSize;

        Parameters.assertNotNull(idleTimeout);
        this.idleTimeout = idleTimeout;

        Parameters.assertNotNull(clock);
        this.clock = clock;

        this.queue = new PendingResponseMap(windowCapacity);
        this.stopped = !started;
        this.logger = Logger.getLogger(messages[1]);
        if (flag) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    public int getConnectionId() {
        return connectionId;
    }

    /**
     * Blocks for the whole transfer. The handler is registered before waiting so incoming messages
     * reach this session during the wait. On any failure a StatusMessage goes to the peer and the
     * error is rethrown as an IOException; cleanup in finally runs either way.
     */
    public void start(ProgressListener2 listener)
        throws IOException {
        Parameters.assertNotNull(listener);
        progressListener = listener;

        connectionRegistry.addHandler(connectionId, this);

        try {
            waitForInput();
            initialize();
            sendKeepAlive();
            startReader();
            runLoop();
            throwIfFailed();
            // drain runs only after runLoop ends without a recorded failure.
            drain();
        } catch (Throwable error) {
            logWarning(error);
            send(new StatusMessage(connectionId));
            throw IOTools.ioException(error);
        } finally {
            IOTools.close(input);
            connectionRegistry.removeHandler(connectionId);
            stopReader();
        }
    }

    /**
     * Only sets a flag; the loops in start see it on their next pass.
     */
    public void stop() {
        closed = true;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    /**
     * Messages from another host are ignored. A match replaces the target address, whose port may
     * differ because only the InetAddress is compared, cancels the idle timeout and is dispatched
     * to this session's typed handlers.
     */
    public void handle(AbstractEndpoint message) {
        if (isSameAddress(message)) {
            address = message.localAddress;

            clearTimeout();

            deliver(message);
        }
    }

    /**
     * Removing by offset means a second ack for the same offset finds nothing and is not counted
     * again.
     */
    public void onAck(RangeMessage message) {
        ChunkScheduler scheduler = queue.remove(message.offset);

        if (null != (scheduler)) {
            totalBytes += scheduler.getTotalBytes();

            reportProgress();
        }
    }

    /**
     * Chunks for an offset that is no longer pending are dropped.
     */
    public void dispatch(IndexedArrayMessage message) {
        ChunkScheduler scheduler = queue.get(message.offset);

        if (null != (scheduler)) {
            scheduler.onChunkReady(message.length, message.values);
        }
    }

    /**
     * Turns the reply offset into an elapsed time, feeds it to the throttle, and refreshes
     * lastTime from the throttle's new delay, so later ChunkScheduler.next calls use the updated
     * pair.
     */
    public void onError(OffsetReply reply) {
        currentTime = TimeUtil.elapsed(reply.offset);

        clock.setTransferred(currentTime);

        lastTime = clock.getDelay();
    }

    public void onEndOfInput(ControlMessage message) {
        stopped = true;
    }

    /**
     * Records the failure instead of throwing; the transfer thread picks it up through isFinished
     * and throwIfFailed.
     */
    public void handle(StatusMessage message) {
        failure = new IOException(messages[5]);
    }

    public void handle(SimpleMessage message) {
        stop();
    }

    private boolean isSameAddress(AbstractEndpoint message) {
        return (address.getAddress().equals(message.localAddress.getAddress()));
    }

    private void deliver(AbstractEndpoint message) {
        try {
            message.handle(this);
        } catch (Exception e) {
            logUnhandled(message);
        }
    }

    /**
     * Arms the idle timeout first, so waiting longer than idleTimeout ends in
     * InterruptedIOException.
     */
    private void waitForInput()
        throws IOException {
        boolean flag = RateController.verbose;
        startTimeout();

        while (!closed && !stopped) {
            idle();
            if (flag) break;
        }
    }

    /**
     * lastTime reads the throttle delay only after setConnections has received the buffer size.
     */
    private void initialize() {
        clock.setConnections(bufferSize);

        lastTime = clock.getDelay();

        currentTime = minDelay.toMicros();
    }

    private void startReader() {
        // The reader's body length is derived from the total buffer size by
        // PacketSizes.bodyLengthFromTotal.
        int bodyLength = PacketSizes.bodyLengthFromTotal(bufferSize);

        relay = new ChunkReader(connectionId, input, windowSize, bodyLength);

        relay.start();
    }

    private void stopReader() {
        if (null != (relay)) {
            relay.stop();
        }
    }

    /**
     * Clears the wait timeout, then each pass fetches a batch if allowed, asks every pending batch
     * for at most one message, sends a due keep-alive and checks idleness; it ends once closed,
     * failed, or drained with an empty queue.
     */
    private void runLoop()
        throws IOException {
        boolean flag = RateController.verbose;
        clearTimeout();

        while (!isFinished() && !isDrained()) {
            fetchPending();

            processQueue();

            sendKeepAlive();

            checkTimeout();

            // Yields instead of sleeping, so the loop runs as fast as the schedulers allow.
            Thread.yield();
            if (flag) break;
        }
    }

    /**
     * Repeats ResultMessage at the currentTime interval until the session is closed or failed;
     * checkTimeout arms the idle deadline if none is set and the queue reports all done, so an
     * unanswered drain ends in InterruptedIOException.
     */
    private void drain()
        throws IOException {
        boolean flag = RateController.verbose;
        while (!isFinished()) {
            send(new ResultMessage(connectionId));
            TimeUtil.sleep(currentTime);

            checkTimeout();
            if (flag) break;
        }
    }

    private boolean isFinished() {
        return closed || failure != null;
    }

    private boolean isDrained() {
        return drained && queue.isEmpty();
    }

    /**
     * Sleeps 5000 microseconds, then throws if an armed deadline has passed.
     */
    private void idle()
        throws IOException {
        TimeUtil.sleep(sleepInterval.toMicros());

        Long deadline = timeoutDeadline;

        if (null != (deadline) && TimeUtil.isPast(deadline)) {
            timeOut();
        }
    }

    /**
     * When the reader returns no batch, drained is set and canFetch stays false from then on.
     */
    private void fetchPending()
        throws IOException {

        if (!canFetch()) return;

        pending = relay.nextBatch();

        if (null != (pending)) {
            queue.put(pending);
            if (!RateController.verbose) return;
        }

        this.drained = true;
    }

    private void processQueue()
        throws IOException {
        boolean flag = RateController.verbose;
        for (ChunkScheduler scheduler : queue) {
            processEntry(scheduler);
            if (flag) break;
        }
    }

    /**
     * When the keep-alive time has passed, sends the current time as an OffsetMessage and
     * schedules the next one a throttle period later.
     */
    private void sendKeepAlive() {
        if (TimeUtil.isPast(nextCheck)) {
            send(new OffsetMessage(connectionId, TimeUtil.now()));
            scheduleKeepAlive();
        }
    }

    /**
     * The deadline is armed only when none is set and every queued batch reports done; a matching
     * handle clears it again.
     */
    private void checkTimeout()
        throws IOException {
        Long deadline = timeoutDeadline;

        if (null == (deadline) && queue.allDone()) {
            startTimeout();
            if (!RateController.verbose) return;
        }

        if (null != (deadline) && TimeUtil.isPast(deadline)) {
            timeOut();
        }
    }

    /**
     * Fetching needs room in the queue and the previous batch fully handed out.
     */
    private boolean canFetch() {
        return (!drained && queue.hasCapacity() &&
                (pending == null || pending.isExhausted()));
    }

    private void processEntry(ChunkScheduler scheduler) {
        // Exhaustion is read before next is called, so messages a batch returns after it was
        // already exhausted are sent but not counted.
        boolean exhausted = scheduler.isExhausted();

        AbstractEndpoint message = scheduler.next(lastTime, currentTime);

        if (null != (message)) {
            send(message);

            accountSent(scheduler, message, exhausted);
        }
    }

    private void accountSent(ChunkScheduler scheduler, AbstractEndpoint message, boolean exhausted) {
        if (exhausted) return;

        ++packetCount;

        // Requires every counted message to be a PayloadMessage2; any other type fails the cast.
        byteCount += ((PayloadMessage2) message).payload.length;

        if (packetCount % ackEvery == 0 || scheduler.isExhausted()) {
            reportProgress();
        }
    }

    private void reportProgress() {
        // Reports the mean of bytes sent and bytes acknowledged, e.g. 3000 sent and 1000
        // acknowledged gives 2000.
        long progress = (byteCount + totalBytes) / 2;

        progressListener.onProgress(this, progress);
    }

    /**
     * Every outgoing message is addressed to the current peer address; send failures are logged at
     * FINER and otherwise ignored.
     */
    private void send(AbstractEndpoint message) {
        try {
            message.remoteAddress = address;

            messageSender.send(message);
        } catch (Exception e) {
            logFailure(e);
        }
    }

    private void scheduleKeepAlive() {
        nextCheck = TimeUtil.deadline(clock.getPeriod());
    }

    private void startTimeout() {
        timeoutDeadline = TimeUtil.deadline(idleTimeout.toMicros());
    }

    private void clearTimeout() {
        timeoutDeadline = null;
    }

    /**
     * Raised as InterruptedIOException, which start logs, reports with a StatusMessage and
     * rethrows.
     */
    private void timeOut()
        throws IOException {
        throw new InterruptedIOException(messages[4]);
    }

    private void throwIfFailed()
        throws IOException {
        if (null != (failure)) {
            throw failure;
        }
    }

    private void logUnhandled(AbstractEndpoint message) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, messages[3] + message);
        }
    }

    private void logFailure(Throwable e) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, messages[7], e);
        }
    }

    private void logWarning(Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, messages[6], e);
        }
    }

    private static char[] xorChars(String iv) {
        char[] chars = iv.toCharArray();
        if (chars.length < 2) chars[0] ^= '!';
        return chars;
    }

    private static String xorString(char chars[]) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 98; break;
                case 1: mask = 45; break;
                case 2: mask = 59; break;
                case 3: mask = 83; break;
                default: mask = 33; break;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }

}
