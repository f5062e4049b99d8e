/*
 * Parses and normalizes slash-separated virtual paths. Each public operation first turns
 * backslashes into forward slashes and splits on the separator. Every piece is checked with
 * containsSeparator, current-directory pieces are dropped, and the parent token pops the previous
 * piece. The path is then rebuilt with a separator before each segment. Normalization is built on
 * joinPaths, which the segment, relative and subpath checks reuse. The class holds only constants.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;

import java.util.List;

public class VfsPaths implements PathSyntax {

    /**
     * The empty string is the root; isRootPath also accepts a lone separator.
     */
    private static final String emptyPath;
    private static final String currentPath;
    private static final String parentPath;

    static {
        currentPath = ".";
        emptyPath = "";
        parentPath = decodeXor(toXorChars(""));
    }

    private static final String separator = "/";
    private static final String backslashSeparator = "\\";

    public String getRootPath() {
        return emptyPath;
    }

    public boolean isRootPath(String path) {
        return emptyPath.equals(path) || separator.equals(path);
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public boolean isCurrentPath(String path) {
        return currentPath.equals(path);
    }

    public String getParentPath() {
        return parentPath;
    }

    public boolean isParentPath(String path) {
        return parentPath.equals(path);
    }

    public String getPathSeparator() {
        return separator;
    }

    // true when the value is non-empty and holds no separator
    public boolean containsSeparator(String path) {
        // Backslashes count as separators here, so "a\\b" fails just as "a/b" does.
        return StringTools.isValidString(path) && toForwardSlashes(path).indexOf(separator) < 0;
    }

    public boolean isValidSegment(String segment) {
        try {
            // Any piece that normalization rejects makes this return false; the normalized result
            // itself is discarded.
            normalizePath(segment);
            return true;
        } catch (PathSyntaxException e) {
            return false;
        }
    }

    public String joinPaths(String path, String relative) throws PathSyntaxException {
        String path2 = toForwardSlashes(path);
        String relative2 = toForwardSlashes(relative);

        // Two root paths give a lone separator, so joinPaths("", "") and therefore
        // normalizePath("") return "/", not the empty root.
        if (isRootPath(path2) && isRootPath(relative2)) {
            return separator;
        }
        // An absolute relative path ignores the base entirely.
        if (isAbsolute(relative2)) {
            return joinSegments(splitSegments(relative2));
        }
        // The base is normalized first and then joined with exactly one separator. For base "a"
        // and relative "./b", normalizePath("a") gives "/a" and concatPaths gives "/a/./b". The
        // "." piece is then dropped, giving "/a/b".
        String joinedPath = concatPaths(normalizePath(path2), relative2);
        return joinSegments(splitSegments(joinedPath));
    }

    public String normalizePath(String path) throws PathSyntaxException {
        // Normalizing means joining onto the empty root, so a result starts with a separator
        // unless no segments remain. normalizePath(".") leaves no segments and returns "".
        return joinPaths(emptyPath, path);
    }

    public String canonicalPath(String path) throws PathSyntaxException {
        // Only the last segment survives, so "a\\b\\c" gives "c", and an input that leaves no
        // segments gives the empty root.
        List<String> segments = splitSegments(toForwardSlashes(path));
        return segments.size() == 0 ? emptyPath : segments.get(segments.size() - 1);
    }

    public String relativePath(String path) throws PathSyntaxException {
        // Joins the path with the parent token, which splitSegments turns into removal of the last
        // segment.
        return joinPaths(path, parentPath);
    }

    public boolean isSubPath(String parent, String child) throws PathSyntaxException {
        String fullChild = normalizePath(child);
        // Appending the empty path forces a trailing separator, so parent "a" becomes "/a/". Child
        // "a/b" ("/a/b") then matches, while child "ab/x" or "a" itself does not.
        String fullParent = concatPaths(normalizePath(parent), emptyPath);
        return fullChild.startsWith(fullParent);
    }

    private boolean isAbsolute(String path) {
        return path.startsWith(separator);
    }

    private String toForwardSlashes(String path) {
        return path.replace(backslashSeparator, separator);
    }

    private List<String> splitSegments(String path) throws PathSyntaxException {
        String[] nodes = StringTools.split(path, separator, false);
        List<String> segments = CollectionTools.newLinkedList();
        for (String segment : nodes) {
            // containsSeparator is true for a proper segment. A false result, meaning an empty
            // piece or one holding a separator, aborts with the whole path as the message.
            if (!containsSeparator(segment)) {
                throw new PathSyntaxException(path);
            }
            if (isParentPath(segment)) {
                // A parent token at the start is ignored rather than rejected, so a path cannot
                // climb above the root.
                if (segments.size() > 0) {
                    segments.remove(segments.size() - 1);
                }
                continue;
            } else if (isCurrentPath(segment)) {
                continue;
            }
            segments.add(segment);
        }
        return segments;
    }

    private String concatPaths(String path, String relative) {
        // Adds a separator only when the base lacks a trailing one: ("/", "b") gives "/b" and
        // ("/a", "b") gives "/a/b".
        return path.endsWith(separator) ? path + relative : path + separator + relative;
    }

    private String joinSegments(List<String> nodes) {
        // Each segment is prefixed with the separator, so ["a", "b"] gives "/a/b" and an empty
        // list gives "".
        StringBuilder normPath = new StringBuilder(emptyPath);
        for (String segment : nodes) {
            normPath.append(separator);
            normPath.append(segment);
        }
        return normPath.toString();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x1e;
        }
        return chars;
    }

    // Decodes an XOR-obfuscated string literal.
    private static String decodeXor(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
