/*
 * Empty class with no fields or methods that holds no state.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

class Holder {
}
