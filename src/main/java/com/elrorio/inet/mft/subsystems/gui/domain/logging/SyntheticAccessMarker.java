package com.elrorio.inet.mft.subsystems.gui.domain.logging;

class SyntheticAccessMarker {

	// This class helps to generate synthetic accessor methods with package access level
	
}
