/*
 * Immutable command value holding one text, which getText and getValue both return. Its name is
 * taken from SingleStringCodec, so command and codec agree.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.event.EventHandler;

/**
 * The command that {@link SingleStringCodec} reads: help on the commands.
 */
public final class ReplyEvent extends FtpCommand {

    private final String text;

    public ReplyEvent(ConnectionContext2 context, String text) {
        super(context);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return text;
    }

    @Override
    public String getName() {
        return new SingleStringCodec().getName();
    }

    @Override
    public String getParametersString() {
        return text;
    }

    /**
     * The cast to HelpRequestListener throws ClassCastException for a handler of any other type.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((HelpRequestListener) handler).handleHelp(this);
    }
}
