package com.elrorio.inet.mft.management.client.gui.common;

class ConstructorMarker {

	ConstructorMarker() {
		
	}
	
}
