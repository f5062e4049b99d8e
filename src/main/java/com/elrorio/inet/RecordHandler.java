package com.elrorio.inet;

/**
 * Dispatches data chunk messages.
 */
public interface RecordHandler extends Tagged {

    void dispatch(PayloadMessage2 record);
}
