package com.elrorio.inet.mft.subsystems.gui.vfs;

class PermissionDeniedException extends Exception {

    PermissionDeniedException() {
    }

}
