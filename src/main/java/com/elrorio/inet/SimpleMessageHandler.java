package com.elrorio.inet;

/**
 * Implementers get each SimpleMessage; SimpleMessage.handle calls handle(this).
 */
public interface SimpleMessageHandler extends Tagged
{
    /**
     * Handle SimpleMessage
     *
     * @param simpleMessage SimpleMessage
     */
    void handle(SimpleMessage simpleMessage);
}
