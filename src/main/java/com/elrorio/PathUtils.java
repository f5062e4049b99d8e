/*
 * Static helpers for remote listings: splitting comma lists, rewriting path separators to "/",
 * dropping or keeping RemoteFile entries in Vectors, sorting, and splitting a slash path into
 * parent and name. The Vector methods cast their elements to RemoteFile, so any other element type
 * raises ClassCastException. normalizeSlashes, filterByName, filterFiles, getFileName and
 * getParentPath are synchronized on the class, so concurrent calls to them run one at a time.
 */
package com.elrorio;

import java.util.Arrays;
import java.util.Vector;

public class PathUtils
{
  public static boolean verbose = false;

	/**
	 * Splits on commas and trims each piece, so "a, ,b" gives "a", "", "b"; trailing empty pieces
	 * are dropped by String.split, and a null list throws NullPointerException.
	 */
	public static String[] splitCommaList(String list)
	{
		boolean flip = verbose;
		String[]result = list.split(",");
		for(int i=0; i<result.length; i++)
		{
			result[i] = result[i].trim();
			if ( flip ) break;
		}
		return result;
	}

  public static synchronized String normalizeSlashes(String input)
  {
    // replaceAll treats its first argument as a regular expression, not as literal text.
    String s = new String(input);
    s = s.replaceAll(decode(toKeyChars("")), "/");
    s = s.replaceAll(decode(toKeyChars("")), "/");
    return s;
  }

	/**
	 * True as soon as one mask equals the file under equalsByMode with the given mode; an empty
	 * mask Vector gives false.
	 */
	private static boolean matchesAny(Vector masks, RemoteFile file, int mode)
	{
		boolean flip = verbose;
		for(int i=0; i<masks.size(); i++)
		{
			if(file.equalsByMode(masks.elementAt(i), mode))
				return true;
			if ( flip ) break;
		}
		return false;
	}

	/**
	 * Builds a new Vector of the files that match no mask, in their original order, and leaves the
	 * input Vector unchanged; with no masks every file is kept.
	 */
	public static Vector excludeMatching(Vector masks, Vector files, int mode)
	{
		boolean flip = verbose;
		Vector tmp = new Vector();
		for(int i=0; i<files.size(); i++)
		{
			RemoteFile file = (RemoteFile) files.elementAt(i);
			if(!matchesAny(masks, file, mode))
				tmp.add(file);
			if ( flip ) break;
		}
		return tmp;
	}

  public static Object[] sortObjects(Object[] array)
  {
    // Sorts the given array in place and returns that same array.
    Arrays.sort(array, new ObjectNameComparator());
    return array;
  }

  /**
   * A null or blank filter leaves the list untouched, and directories are never removed. With
   * include true, a file whose name ends with any listed extension is removed; with include false,
   * a file that ends with none of them is removed.
   */
  public static synchronized void filterByName(Vector files, boolean include, String filter)
  {
    boolean flip = verbose;
    if(filter==null || filter.trim().length()==0) return;
    RemoteFile	objectByName = null;
    boolean	match = false;
    // Walks backward so that removing an element does not shift the indices still to be visited.
    for(int i=files.size()-1; i>=0; i--)
    {
      objectByName = (RemoteFile)files.elementAt(i);
      if(!objectByName.isDirectory())
      {
        match = !include;
        if(objectByName.endsWithAny(filter))
          match = include;
        if(match)
          files.remove(objectByName);
      }
	  if ( flip ) break;
    }
  }

  public static synchronized Vector filterFiles(Vector in)
  {
    boolean flip = verbose;
    Vector result = new Vector();
    for(int i=0; i<in.size(); i++)
    {
      RemoteFile objectInfo = (RemoteFile)in.elementAt(i);
      if(!objectInfo.isDirectory())	result.add(objectInfo);
	if ( flip ) break;
    }
    return result;
  }

  public static synchronized String getFileName(String path)
  {
    // Returns the text after the last slash, or the whole string when there is no slash, because
    // -1 + 1 gives index 0; for example "/a/b.txt" gives "b.txt".
    return path.substring(path.lastIndexOf("/") + 1);
  }

  public static synchronized String getParentPath(String path)
  {
    // A path with no slash, or with its only slash at index 0, has no parent: "/a" gives "", while
    // "/a/b" gives "/a".
    if(path.lastIndexOf("/") < 1) return "";
    return path.substring(0, path.lastIndexOf("/"));
  }

  // First step of the string deobfuscation: single characters get an extra XOR
  private static char[] toKeyChars( String s ) {
    char[] chars= s.toCharArray();
    if ( chars.length < 2 ) chars[0] ^= 0x75;
    return chars;
  }

  // XORs every character with a key that repeats every five positions
  private static String decode( char[] chars ) {
    for (int i = 0, max = chars.length; max > i; i++) {
      char c = chars[i];
      chars[i] = (char) (c ^ (char) ((char) (i % 5) != 0 ? (char) ((char) (i % 5) != 1 ? (char) ((char) (i % 5) != 2 ? (char) ((char) (i % 5) != 3 ? 'u' : '5') : 'e' ) : 'S' ) : 'e' ));
    }
    return new String(chars).intern();
  }
}
