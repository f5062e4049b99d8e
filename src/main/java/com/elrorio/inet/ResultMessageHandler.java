package com.elrorio.inet;

/**
 * Implementers get each ResultMessage passed to handle().
 */
public interface ResultMessageHandler extends Tagged
{
    /**
     * Handle ResultMessage
     *
     * @param resultMessage ResultMessage
     */
    void handle(ResultMessage resultMessage);
}
