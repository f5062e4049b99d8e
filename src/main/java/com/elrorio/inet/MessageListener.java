/*
 * Tagged listener notified with a ControlMessage when input ends.
 */
package com.elrorio.inet;

public interface MessageListener extends Tagged {

    void onEndOfInput(ControlMessage message);
}
