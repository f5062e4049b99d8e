package com.elrorio.inet.ftp;

import com.elrorio.inet.vfs.PathTools;
import com.elrorio.util.Wildcard;

import java.util.StringTokenizer;

/**
 * The argument of a listing command: options (words starting with '-') and a path whose last
 * name may be a wildcard, such as {@code -la docs/*.txt}.
 */
public final class ListArguments {

    public final String path;
    private final String pattern;

    private ListArguments(String path, String pattern) {
        this.path = path;
        this.pattern = pattern;
    }

    public static ListArguments parse(String argument) {
        StringBuffer path = new StringBuffer();
        // A null argument is parsed as empty. Words starting with '-' are skipped only before the
        // path begins; later ones become part of the path.
        for (StringTokenizer st = new StringTokenizer(argument != null ? argument : ""); st.hasMoreTokens();) {
            String token = st.nextToken();
            if (path.length() == 0 && token.startsWith("-")) {
                continue;
            }
            // Tokens are rejoined with a single space, so runs of blanks inside a path collapse to
            // one.
            if (path.length() > 0) {
                path.append(' ');
            }
            path.append(token);
        }
        String name = PathTools.baseName(path.toString());
        String pattern = Wildcard.isWildcard(name) ? name : null;
        String dir = pattern != null ? path.substring(0, path.lastIndexOf(name)) : path.toString();
        // When no path is left, the directory falls back to PathTools.currentDirName().
        return new ListArguments(dir.length() > 0 ? dir : PathTools.currentDirName(), pattern);
    }

    /**
     * @return the filter that keeps the entries matching the wildcard, sorted by name.
     */
    public FileFilter2 getFilter() {
        // Each call builds new filters. With a pattern, the wildcard filter wraps the sorting one.
        SortingFileFilter sorting = new SortingFileFilter();
        return pattern != null ? new WildcardFileFilter2(new Wildcard(pattern), sorting) : sorting;
    }
}
