package com.elrorio.inet;

/**
 * A datagram message that carries a single value, its type.
 */
public class SimpleMessage extends AbstractEndpoint<SimpleMessageHandler> {

    public final int value;

    public SimpleMessage(int value) {
        super(value);
        this.value = value;
    }

    @Override
    public void handle(SimpleMessageHandler handler) {
        handler.handle(this);
    }
}
