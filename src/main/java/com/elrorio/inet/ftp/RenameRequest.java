package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.event.EventHandler;

/**
 * The listing command as {@link PairCommandCodec} reads it: the path to list (first value) and the
 * listing options (second value).
 */
public final class RenameRequest extends FtpCommand {

    private final String firstValue;
    private final String secondValue;

    public RenameRequest(ConnectionContext2 context, String firstValue, String secondValue) {
        super(context);
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    public String getFirstValue() {
        return firstValue;
    }

    public String getSecondValue() {
        return secondValue;
    }

    /**
     * @return the options and the path, as {@link ListArguments#parse} reads them.
     */
    public String getArgument() {
        // The second value comes first: first "dir" and second "-l" give "-l dir". trim drops the
        // extra space when either value is empty.
        return (secondValue + " " + firstValue).trim();
    }

    @Override
    public String getName() {
        // The name comes from a new PairCommandCodec, so the command and its codec cannot
        // disagree.
        return new PairCommandCodec().getName();
    }

    @Override
    public String getParametersString() {
        // Unlike getArgument, the first value comes first and the result is not trimmed.
        return firstValue + " " + secondValue;
    }

    /**
     * The handler must be a RenameEventHandler, or the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((RenameEventHandler) handler).handle(this);
    }
}
