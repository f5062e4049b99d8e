/*
 * Static helpers for slash-separated virtual paths. resolvePath does the main work, and parentOf
 * and baseName build on it. It splits a pathname into segments, applies them to a base directory's
 * segments and joins them back into a canonical string. Canonical paths start with the separator,
 * except the top of the tree, which is the empty string. Backslashes count as separators, and any
 * segment that fails isValidName makes the whole result null.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.StringTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public final class PathTools {

    private static final String currentDirSymbol = ".";
    private static final String parentDirSymbol = unscrambleString(scrambleChars("")); // NON-NLS
    private static final String separatorString = "/"; // NON-NLS
    private static final char separatorChar = '/';
    private static final char backslashChar = '\\';
    private static final String backslashString = "\\"; // NON-NLS

    private static final String emptyString = "";

    public static String emptyPath() {
    	return emptyString;
    }
    
    /**
     * Both forms mean the top: resolvePath gives the empty string for it, while a single separator
     * names it as written.
     */
    public static boolean isRootOrEmpty(String path) {
    	return emptyString.equals(path) || separatorString.equals(path);
    }
    
    public static String currentDirName() {
        return currentDirSymbol;
    }

    public static String parentDirName() {
        return parentDirSymbol;
    }

    public static String separator() {
        return separatorString;
    }

    public static char separatorCharacter() {
        return separatorChar;
    }

    public static String parentOf(String pathname) {
        if (pathname.equals(emptyPath())) {
            return emptyPath();
        }

        // The pathname is made canonical first, so a relative name is read from the top. For
        // example, a/b/c becomes /a/b/c, and dropping its last segment gives /a/b; a
        // single-segment path gives the empty path.
        List<String> segments = new ArrayList<String>(Arrays.asList(splitPath(resolvePath(emptyPath(), pathname))));

        if (segments.size() > 0) {
            segments.remove(segments.size() - 1);
        }

        return joinSegments(segments);
    }

    public static String baseName(String pathname) {
        if (pathname.equals(emptyPath()) || pathname.equals(separator())) {
            return emptyPath();
        }

        // Example: /a/./b resolves to /a/b, so b is returned.
        String[] segments = splitPath(resolvePath(emptyPath(), pathname));
        return segments[segments.length - 1];
    }

    public static boolean isValidName(String name) {
        // Both slash kinds are rejected, so a name that passes is a single segment.
        return StringTools.isValidString(name) && name.indexOf(separator()) < 0 && name.indexOf(backslashString) < 0;
    }

    public static String joinPath(String dir, String name) {
        // This only avoids doubling the separator: /a/ and /a joined with b both give /a/b, and
        // nothing is resolved.
        return dir.endsWith(separator()) ? dir + name : dir + separator() + name;
    }

    /**
     * An empty pathname gives the empty path, the top, whatever rootDir is. rootDir is itself
     * resolved from the top first, and a pathname that starts with the separator ignores it.
     * Example: root /a with ./b/c gives /a/b/c, and root /a with /x gives /x.
     */
    public static String resolvePath(String rootDir, String pathname) {
        if (rootDir.equals(emptyPath()) && pathname.equals(emptyPath())) {
            return emptyPath();
        }

        String fullRootDir = resolvePath(emptyPath(), rootDir);

        String resolvedPath = null;

        if (pathname.length() == 0) {
            resolvedPath = emptyPath();
        } else {
            String normalizedPathname = pathname.replace(backslashChar, separatorCharacter());
            List<String> resolvedSegments =
                    startsWithSeparator(normalizedPathname) ?
                            new LinkedList<String>()
                            : new LinkedList<String>(Arrays.asList(splitPath(fullRootDir)));
            resolvedSegments = applyPathSegments(resolvedSegments, normalizedPathname);

            if (resolvedSegments != null) {
                resolvedPath = joinSegments(resolvedSegments);
            }
        }

        return resolvedPath;
    }

    private static boolean startsWithSeparator(String pathname) {
        return pathname.startsWith(separator());
    }

    private static String[] splitPath(String path) {
        return StringTools.split(path, separator(), false);
    }

    /**
     * Applies the segments of the supplied pathname to the supplied segments list.
     * The list is modified in place.
     *
     * @param segments segments to modify
     * @param pathname pathname whose segments are applied
     * @return the modified list, or null if the pathname contains an invalid segment
     */
	private static List<String> applyPathSegments(List<String> segments, String pathname) {
        String[] newSegments = splitPath(pathname);

        for (int i = 0; i < newSegments.length; i++) {
            String segment = newSegments[i];

            // One invalid segment discards the whole path, and resolvePath then returns null.
            if (!isValidName(segment)) {
                return null;
            }

            // A parent segment drops the last segment but is ignored at the top, so a path cannot
            // climb above the root; current-directory segments add nothing.
            if (parentDirName().equals(segment)) {
                if (segments.size() > 0) {
                    segments.remove(segments.size() - 1);
                }
            } else if (!currentDirName().equals(segment)) {
                segments.add(segment);
            }
        }

        return segments;
    }

    private static String joinSegments(List<String> segements) {
        // Each segment gets a leading separator, so [a, b] gives /a/b and an empty list gives the
        // empty string.
        StringBuffer path = new StringBuffer(emptyPath());
        int segCount = segements.size();
        for (int i = 0; i < segCount; i++) {
            path.append(separator());
            path.append(segements.get(i));
        }
        return path.toString();
    }

    private PathTools() {
    }

    // EncStrings

    private static char[] scrambleChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 85;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5, then interns the
     * result.
     */
    private static String unscrambleString(char[] data) {
        char[] chars = data;
        for (int i = 0, n = data.length; i < n; i++) {
            switch (i % 5) {
                case 0: chars[i] ^= 104; break;
                case 1: chars[i] ^= 75; break;
                case 2: chars[i] ^= 6; break;
                case 3: chars[i] ^= 10; break;
                default: chars[i] ^= 85;
            }
        }
        return new String(chars).intern();
    }
}
