package com.elrorio.inet.mft;

import java.io.IOException;

/**
 * Thrown when a stored log record can't be read back.
 */
public class ParseException extends IOException {

    /**
     * An IOException, so callers that handle read failures also handle it.
     */
    public ParseException(Throwable cause) {
        super(cause);
    }
}
