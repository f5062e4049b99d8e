/*
 * Lifecycle plus per-packet-type handler registration; removeHandler takes only the type key.
 */
package com.elrorio.inet;

public interface ConnectionManager {

    void setListener(ConnectionListener2 listener);

    void start();

    void addHandler(int packetType, PacketHandler handler);

    void removeHandler(int packetType);
}
