/*
 * Declares an empty package-private class with no members.
 */
package com.elrorio.inet;

class EmptyHolder {
}
