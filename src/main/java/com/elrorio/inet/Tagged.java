/*
 * Marker interface with no members; types implement it only as a tag.
 */
package com.elrorio.inet;

public interface Tagged {
}
