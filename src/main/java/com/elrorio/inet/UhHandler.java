package com.elrorio.inet;

public interface UhHandler extends Tagged
{
    /**
     * Handle StatusMessage
     *
     * @param statusMessage StatusMessage
     */
    void handle(StatusMessage statusMessage);
}
