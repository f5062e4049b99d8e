/*
 * Base for services that enforce one TransferQuota, built from the constructor's limit, reset
 * period, byte count and last reset time. Starting logs first and then binds the service to
 * CurrentTimeEvent in its context, so each time event reaches the quota through onTimer. Stopping
 * runs in reverse order: it unbinds, then logs. Subclasses extend attach and detach to register
 * their own handlers and call super so the timer binding stays. Subclass constructors call
 * logServiceCreated themselves.
 */
package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractBandwidthService extends AbstractService<EventContext> implements CurrentTimeEvent.Handler {
    public static int controlFlag;

    protected final String serviceName;
    /**
     * Shared by every handler of a subclass: subclass handlers add transfers to it, and
     * handle(CurrentTimeEvent) drives its timer.
     */
    protected final TransferQuota quota;
    protected final Logger logger;

    /**
     * Passing the bytes already transferred and the last reset time lets a new instance resume
     * counting instead of starting from zero; serviceName must be non-null because every log
     * message is formatted with it.
     */
    public AbstractBandwidthService(String serviceName, long value, long resetPeriod, long transferredBytes, long lastReset) {
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
        this.quota = new TransferQuota(value, resetPeriod, transferredBytes, lastReset);
        this.logger = Logger.getLogger(logMessages[5]);
    }

    /**
     * Runs once per CurrentTimeEvent while attached; this is the only place the quota's timer is
     * advanced.
     */
    public void handle(CurrentTimeEvent event) {
        quota.onTimer();
    }

    public TransferQuota getQuota() {
        return quota;
    }

    @Override
    public String toString() {
        return logMessages[2] + this.quota + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        // Logging before attach means the start message comes before any timer event reaches the
        // quota.
        logServiceStarted();
        attach();
    }

    @Override
    protected void actualStop() {
        // Unbinding first stops timer events before the stop message is written.
        detach();
        logServiceStopped();
    }

    @Override
    protected void actualDispose() {
        logServiceDisposed();
    }

    /**
     * Uses this.context, so it must run only once the service has a context; detach must unbind
     * the same event class.
     */
    protected void attach() {
        this.context.bind(CurrentTimeEvent.class, this);
    }

    protected void detach() {
        this.context.unbind(CurrentTimeEvent.class, this);
    }

    /**
     * Not called from this class; subclass constructors call it once construction is complete.
     */
    protected void logServiceCreated() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, String.format(logMessages[3], new Object[]{this.serviceName}));
        }
    }

    protected void logServiceStarted() {
        if (this.logger.isLoggable(Level.INFO)) {
            // Includes the context's name, so it also needs the context to be set.
            this.logger.log(Level.INFO, String.format(logMessages[1], new Object[]{this.serviceName, this.context.getName()}));
        }
        if (this.logger.isLoggable(Level.CONFIG)) {
            // toString includes the quota, so CONFIG logging records the starting limits and
            // counts.
            this.logger.log(Level.CONFIG, toString());
        }
    }

    protected void logServiceStopped() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, String.format(logMessages[0], new Object[]{this.serviceName, this.context.getName()}));
        }
    }

    protected void logServiceDisposed() {
        if (this.logger.isLoggable(Level.INFO)) {
            this.logger.log(Level.INFO, String.format(logMessages[4], new Object[]{this.serviceName}));
        }
    }

    public static int breakFlag;
    private static final String[] logMessages;

    static {
        logMessages = new String[]{fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x49;
        }
        return chars;
    }

    /**
     * Rebuilds a message text by XOR-ing each char with one of five values chosen by its position
     * modulo 5, then interns the result.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; ++i) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ 106);
                    break;
                case 1:
                    c = (char) (c ^ 110);
                    break;
                case 2:
                    c = (char) (c ^ 23);
                    break;
                case 3:
                    c = (char) (c ^ 20);
                    break;
                case 4:
                    c = (char) (c ^ 73);
                    break;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
