/*
 * Unchecked failure whose message is the event's string form, or "null" for a null event.
 */
package com.elrorio.util.event;

public class HandleException extends RuntimeException {

    public HandleException(AbstractEvent event) {
        super(String.valueOf(event));
    }
}
