package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/** A row of the transport services table: how one service shows. */
public interface ServiceInfo {

    String getName();

    String getHost2();

    String getPath();

    String getDescription();

    ServiceDescriptor getDescriptor();

    /**
     * Each row validates by its own service type, so different rows can accept different names and
     * bindings.
     */
    boolean validateName(String name);

    boolean validatePort(String host, int port);
}
