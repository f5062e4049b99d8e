package com.elrorio.inet.mft.subsystems.transport;

// Marker type for the package-private constructor of FtpServerConfig
class ConstructorMarker {
}
