/*
 * Runs a connection loop on top of AbstractTask: execute keeps asking the Connector for a new
 * Connection and passes each one to the subclass's onConnection until the task is canceled.
 * Failures from either step go to onError, which logs them as warnings only while the task is not
 * canceled. Both cancel and onDone close the connector, so that a blocked openConnection call can
 * end and the loop can see the cancellation.
 */
package com.elrorio.inet.util.connection;

import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

import java.util.logging.Level;

public abstract class ConnectionTask extends AbstractTask {

    private Connector connector;

    private static final String logMessage = decode(toChars(""));

    public ConnectionTask(Connector connector) {
        Assert.notNull(connector);
        this.connector = connector;
    }

    public Connector getConnector() {
        return connector;
    }

    @Override
    public void cancel() {
        super.cancel();
        connector.close();
    }

    @Override
    protected void execute() throws Exception {
        // Throwable is caught on each pass, so a failed attempt or a failing onConnection does not
        // end the loop. onConnection runs on this thread, so the next connection is only opened
        // after it returns.
        while (canceled.isFalse()) {
            try {
                Connection connection = connector.openConnection();
                onConnection(connection);
            } catch (Throwable e) {
                onError(e);
            }
        }
    }

    @Override
    protected void onError(Throwable e) {
        if (canceled.isFalse()) {
            logConnectionError(e);
        }
    }

    protected abstract void onConnection(Connection connection);

    @Override
    protected void onDone() {
        super.onDone();
        connector.close();
    }

    protected void logConnectionError(Throwable e) {
        if (! logger.isLoggable(Level.WARNING)) {
            return;
        }

        logger.log(Level.WARNING, logMessage, e);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x38;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
