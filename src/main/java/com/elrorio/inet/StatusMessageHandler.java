package com.elrorio.inet;

/**
 * Implementers get each StatusMessage passed to handle().
 */
public interface StatusMessageHandler extends Tagged
{
    /**
     * Handle StatusMessage
     *
     * @param statusMessage StatusMessage
     */
    void handle(StatusMessage statusMessage);
}
