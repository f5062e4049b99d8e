/*
 * Callback taking one AbstractEndpoint, registered per packet type through
 * ConnectionManager.addHandler.
 */
package com.elrorio.inet;

public interface PacketHandler {

    void handle(AbstractEndpoint ep);
}
