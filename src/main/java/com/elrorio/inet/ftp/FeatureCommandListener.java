/*
 * A NoArgCommand2Listener subtype under its own name that adds no methods.
 */
package com.elrorio.inet.ftp;

public interface FeatureCommandListener extends NoArgCommand2Listener {
}
