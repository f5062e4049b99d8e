package com.elrorio.inet;

public interface ShHandler extends Tagged
{
    /**
     * Handle SimpleMessage
     *
     * @param simpleMessage SimpleMessage
     */
    void handle(SimpleMessage simpleMessage);
}
