/*
 * Declares an empty package-private type with no members; ContextPanel2 takes it as a constructor
 * parameter.
 */
package com.elrorio.inet.mft.subsystems.gui;

class EmptyStubB {
}
