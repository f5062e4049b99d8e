package com.elrorio.inet;

public interface ThHandler extends Tagged
{
    /**
     * Handle ResultMessage
     *
     * @param resultMessage ResultMessage
     */
    void handle(ResultMessage resultMessage);
}
