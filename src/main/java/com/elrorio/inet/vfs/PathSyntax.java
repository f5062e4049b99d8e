package com.elrorio.inet.vfs;

/**
 * Defines the behavior expected of objects representing canonical path syntax.
 *
 *
 */
public interface PathSyntax {

    /**
     * Returns part of path syntax that is used as directory path delimiter.
     * @return part of path syntax that is used as directory path delimiter.
     */
    public String getPathSeparator();

    /**
     * Returns part of path syntax that represents parent directory.
     * @return path syntax that represents parent directory.
     */
    public String getParentPath();

    /**
     * Returns part of path syntax that represents current directory.
     * @return path syntax that represents current directory.
     */
    public String getCurrentPath();

    /**
     * Returns part of path syntax that represents root directory.
     * @return path syntax that represents root directory.
     */
    public String getRootPath();

    /**
     * Tests supplied path string to see if it contains directory path separator.
     * @param path a String represents path
     * @return true if the supplied path string contains a directory path separator; false otherwise.
     */
    public boolean containsSeparator(String path);

    /**
     * Checks to see if the supplied path represents root directory.
     * @param path a String representing directory path
     * @return true if the supplied directory path represents root directory; false otherwise.
     */
    public boolean isRootPath(String path);

    /**
     * Checks to see if the supplied path represents present working directory.
     * @param path a String representing directory path
     * @return true if the supplied directory path represents present working directory; false otherwise.
     */
    public boolean isCurrentPath(String path);

    /**
     * Checks to see if the supplied path represents parent of present working directory.
     * @param path a String representing directory path
     * @return true if the supplied directory path represents parent of present working directory; false otherwise.
     */
    public boolean isParentPath(String path);

    /**
     * Checks to see if the supplied path string is a valid directory path segment.
     * @param pathSegment directory path to test for validity.
     * @return true if the supplied directory path is a valid directory path segment; false otherwise.
     */
    public boolean isValidSegment(String pathSegment);

    /**
     * Joins the supplied directory path strings as a single path, using canonical syntax.
     * @param dirPath first directory path string to join.
     * @param pathSegment second directory path string to join.
     * @return resulting path as a String.
     * @throws PathSyntaxException if supplied parameters are invalid directory paths
     */
    public String joinPaths(String dirPath, String pathSegment) throws PathSyntaxException;

    /**
     * Sees if the supplied potential child path is actually a subdirectory path of the supplied parent path.
     * @param parent possible parent directory path
     * @param child possible child directory path of the supplied parent
     * @return true if the supplied child is a subdirectory path of the supplied parent; false otherwise.
     * @throws PathSyntaxException if any of the paths supplied are invalid.
     */
    public boolean isSubPath(String parent, String child) throws PathSyntaxException;

    /**
     * Normalizes the supplied target path.
     *
     * @param targetPath target path to normalize
     * @throws PathSyntaxException if target path is not one that can be normalized
     * @return normalized target path
     */
	public String normalizePath(String targetPath) throws PathSyntaxException;

    /**
     * @param targetPath path to make canonical.
     * @throws PathSyntaxException if target path cannot be made canonical.
     * @return a canonically formatted path for target path.
     */
    public String canonicalPath(String targetPath) throws PathSyntaxException;

    /**
     * Converts a full path to a relative path.
     * @param path full path to convert.
     * @return relative path
     * @throws PathSyntaxException if unable to generate a relative path string from the supplied full path.
     */
    public String relativePath(String path) throws PathSyntaxException;

}
