/*
 * Accepts a file when the regular expression matches its whole name, since matches() needs the
 * full string: "a.*" takes "abc" but not "xabc".
 */
package com.elrorio.inet.file;

import java.util.regex.Pattern;

/**
 * Selects files whose names match a regular expression.
 */
public class RegexFileFilter implements JFileFilter {

    private final Pattern pattern;

    public RegexFileFilter(String regex) {
        pattern = Pattern.compile(regex);
    }

    public boolean accepts(String filename) {
        return pattern.matcher(filename).matches();
    }

    public boolean accepts(JFile file) {
        return accepts(file.getFilename());
    }
}
