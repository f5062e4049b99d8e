/*
 * Converts between one space-separated tag string and single tags. split hands the text to
 * StringTools.splitQuoted with the double quote as both opening and closing mark. Both join
 * overloads wrap any tag that contains a space in that same quote character, so the text they
 * build uses the quoting that split is given.
 */
package com.elrorio.inet.mft.subsystems.tagging.web;

import com.elrorio.util.StringTools;

import java.util.Collection;

class DefaultTagFormatter implements TagFormatter {

    private static final String SEPARATOR = " ";
    private static final char QUOTE = '"';

    @Override
    public String[] split(String tags) {
        return StringTools.splitQuoted(tags, SEPARATOR, QUOTE, QUOTE, false);
    }

    @Override
    public String join(String... tags) {
        // Null or empty input gives an empty string, never null.
        if (tags == null || tags.length == 0) {
            return "";
        }

        StringBuilder text = new StringBuilder();

        int index = 0;
        int last = tags.length - 1;

        for (String tag : tags) {
            if (needsQuoting(tag)) {
                text.append(QUOTE).append(tag).append(QUOTE);
            } else {
                text.append(tag);
            }

            // The separator goes only between tags, so ["a", "b c"] becomes a "b c" with no
            // trailing space.
            if (index < last) {
                text.append(SEPARATOR);
            }

            index++;
        }

        return text.toString();
    }

    @Override
    public String join(Collection<String> tags) {
        if (tags == null) {
            return "";
        }

        StringBuilder text = new StringBuilder();

        int index = 0;

        for (String tag : tags) {
            if (needsQuoting(tag)) {
                text.append(QUOTE).append(tag).append(QUOTE);
            } else {
                text.append(tag);
            }

            // The comparison uses index before the increment, so the separator is left out after
            // the last of size() tags; an empty collection never enters the loop and returns an
            // empty string.
            if (index++ < tags.size() - 1) {
                text.append(SEPARATOR);
            }
        }

        return text.toString();
    }

    private boolean needsQuoting(String tag) {
        // Only a space triggers quoting, and a null tag throws NullPointerException here.
        return tag.contains(SEPARATOR);
    }

}
