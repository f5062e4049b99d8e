/*
 * Class with no fields or behavior, only a package-private constructor.
 */
package com.elrorio.inet.mft.subsystems;

class EmptyMarker {
    EmptyMarker() {
    }
}
