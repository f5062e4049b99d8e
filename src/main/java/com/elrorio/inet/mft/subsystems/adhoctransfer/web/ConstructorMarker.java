/*
 * Empty marker type passed as an extra constructor argument to reach package-visible constructors;
 * it carries no data.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

class ConstructorMarker {
}
