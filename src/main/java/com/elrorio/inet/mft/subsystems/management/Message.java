package com.elrorio.inet.mft.subsystems.management;

/**
 * A message of the management protocol; it hands itself to the handler of its own kind.
 */
public interface Message<H extends Message.HandlerBase> {

    /**
     * Each message passes itself to the matching handle method of its handler type H.
     */
    void accept(H handler, ManagementConnection connection);

    interface HandlerBase {
    }
}
