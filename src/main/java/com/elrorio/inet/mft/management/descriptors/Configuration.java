package com.elrorio.inet.mft.management.descriptors;

/** A group of server settings, as the management protocol hands them on. */
public interface Configuration {
}
