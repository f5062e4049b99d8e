package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

// Parameter type of the package-level constructors of the name validation exceptions.
class CreationFailureToken {

}
