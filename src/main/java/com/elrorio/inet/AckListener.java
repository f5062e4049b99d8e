/*
 * Callback, also Tagged, for a RangeMessage acknowledgement; StreamSession implements it to
 * release acknowledged batches.
 */
package com.elrorio.inet;

public interface AckListener extends Tagged {
    void onAck(RangeMessage message);
}
