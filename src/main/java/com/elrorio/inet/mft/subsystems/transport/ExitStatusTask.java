/*
 * Runs one ScpTransfer on a worker thread and reports its outcome as the channel's exit status: 0
 * when transfer() returns normally, -1 when it throws, with the channel closed in both cases.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.ssh.impl.v2.services.channels.Channel;
import com.elrorio.util.Assert;

class ExitStatusTask implements Runnable {

    private final ScpTransfer operation;
    private final Channel channel;

    public ExitStatusTask(com.elrorio.inet.mft.subsystems.transport.ScpCommandExecutor outer, ScpTransfer operation, Channel channel) {
        this.outer = outer;
        Assert.notNull(operation);
        this.operation = operation;
        Assert.notNull(channel);
        this.channel = channel;
    }

    public void run() {
        try {
            this.operation.transfer();
            this.sendExitStatus( 0);
        } catch (Exception error) {
            ScpCommandExecutor.reportWarning(outer, error);
            this.sendExitStatus(-1);
        } finally {
            // Closing comes after sendExitStatus, so the status is written before the channel
            // ends.
            this.channel.close();
        }

    }

    /**
     * A failure to send the status is only logged, so it can never keep run() from reaching the
     * close.
     */
    private void sendExitStatus(int status) {
        try {
            this.channel.sendExitStatus(status);
        } catch (Exception error) {
            ScpCommandExecutor.reportWarning(outer, error);
        }

    }

    final com.elrorio.inet.mft.subsystems.transport.ScpCommandExecutor outer;
}
