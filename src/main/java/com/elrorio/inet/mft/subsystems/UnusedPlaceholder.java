/*
 * Empty package-private class with no members and no behaviour of its own.
 */
package com.elrorio.inet.mft.subsystems;

class UnusedPlaceholder {}
