/*
 * Empty type used only as an extra constructor argument to pick an overload.
 */
package com.elrorio.inet.mft.management.client.gui.common;

public class ConstructorMarker {

	ConstructorMarker() {
		
	}
	
}
