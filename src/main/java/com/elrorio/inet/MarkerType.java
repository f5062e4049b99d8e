/*
 * Empty package-private class with no members or state.
 */
package com.elrorio.inet;

class MarkerType {}
