/*
 * Contract for splitting tag text into tags and joining tags back, from an array or a collection.
 */
package com.elrorio.inet.mft.subsystems.tagging.web;

import java.util.Collection;

public interface TagFormatter {

    String[] split(String tags);

    String join(String... tags);

    String join(Collection<String> tags);

}
