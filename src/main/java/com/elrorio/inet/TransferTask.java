/*
 * Drives a connection through events: onStart dispatches a NamedEvent for the remote path and then
 * a ListEvent, and execute keeps dispatching ResponseEvents and firing each result until the task
 * is canceled or the connection closes. Canceling and finishing both reset the connection. Errors
 * are logged only while the task would still continue, so failures after cancellation or a closed
 * connection pass silently.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.task.AbstractTask;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Performs connection-bound operation by means of event processing.
 */
public class TransferTask extends AbstractTask {

    private final ConnectionContext2 connection;

    private final String remotePath;

    private final Logger logger;

    private static final String strings[] = {
        xorString(xorChars("")),
        xorString(xorChars(""))
    };

    public TransferTask(ConnectionContext2 connection, String remotePath) {
        Assert.notNull(connection);
        this.connection = connection;

        Assert.notNull(remotePath);
        this.remotePath = remotePath;

        this.logger = Logger.getLogger(strings[1]);
    }

    public ConnectionContext2 getConnection() {
        return connection;
    }

    /**
     * The check and the reset run under the canceled lock, so a call that finds canceled already
     * true returns without resetting the connection again.
     */
    @Override
    public void cancel() {

        //noinspection SynchronizationOnLocalVariableOrMethodParameter
        synchronized (canceled) {
            if (canceled.isTrue()) return;

            super.cancel();

            connection.reset();
        }
    }

    @Override
    protected void onStart() {
        // The NamedEvent is dispatched outside the try, so its failure propagates; only a
        // HandleException from the ListEvent cancels the task.
        new NamedEvent(connection, remotePath).dispatch();

        try {
            new ListEvent(connection).dispatch();
        } catch (HandleException e) {
            cancel();
        }
    }

    @Override
    protected void execute()
        throws Exception {
        // Each pass fetches the next item and fires it; a HandleException from nextItem ends
        // execute.
        while (shouldContinue()) {
            nextItem().fire();
        }
    }

    @Override
    protected void onDone() {
        // super.onDone runs before the connection is reset.
        super.onDone();

        connection.reset();
    }

    @Override
    protected void onError(Throwable e) {
        if (shouldContinue()) {
            logger.log(Level.SEVERE, strings[0], e);
        }
    }

    private boolean shouldContinue() {
        return canceled.isFalse() && !connection.isClosed();
    }


    /**
     * Protected so subclasses can supply items another way; the default dispatches a ResponseEvent
     * and returns its result.
     */
    protected NamedEvent2 nextItem()
        throws HandleException {
        return new ResponseEvent(connection)
            .dispatch().getResult();
    }

    private static char[] xorChars(String iv) {
        char[] chars = iv.toCharArray();
        if (chars.length < 2) chars[0] ^= '\036';
        return chars;
    }

    private static String xorString(char chars[]) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 81; break;
                case 1: mask = 111; break;
                case 2: mask = 2; break;
                case 3: mask = 18; break;
                default: mask = 30; break;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }

}
