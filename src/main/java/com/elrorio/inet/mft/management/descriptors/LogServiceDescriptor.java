package com.elrorio.inet.mft.management.descriptors;

/** Settings of a service of a domain, as the server keeps them and the management protocol hands them on. */
public interface LogServiceDescriptor extends ServiceDescriptor {
}
