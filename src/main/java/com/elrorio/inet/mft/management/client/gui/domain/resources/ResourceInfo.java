package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.util.resources.ResourceDescriptor;

/** A row of the resources table: how one resource shows. */
public interface ResourceInfo {

    String getName();

    String getHost();

    String getPort();

    String getConnectionType();

    String getUsername();

    String getDetails();

    ResourceDescriptor getDescriptor();
}
