package com.elrorio.util;

import java.io.File;
import java.util.Enumeration;

public class DiskIterator implements Enumeration {

  public static int MAX_RECURSE = 100;

  public static int MAX_FILES_IN_DIR = 1000;

  // Constants
  static boolean DEBUG = false;

  // directory traversal hierarchical representation
  String dir = null;

  String currdir = null;

  int hier = 0;

  int[] pos = new int[MAX_RECURSE];

  // Filter parameter
  boolean recurse;

  boolean dirs;

  boolean matchdirs;

  String filter;

  // Iteration parameters
  boolean hasMore = false;

  File nextFile = null;

  boolean consumed = true;

  //Array representing File list for current directory
  String[] list = null;

  private static final String[] debugMessages = new String[]{
    decodeString(toMaskedChars(""))
    ,
    decodeString(toMaskedChars(""))
    ,
    decodeString(toMaskedChars(""))
    ,
    decodeString(toMaskedChars(""))
    ,
    decodeString(toMaskedChars(""))
    ,
    decodeString(toMaskedChars(""))
    ,
    decodeString(toMaskedChars(""))
    ,
    decodeString(toMaskedChars(""))
    ,
    decodeString(toMaskedChars(""))
    ,
    decodeString(toMaskedChars(""))
    ,
    decodeString(toMaskedChars(""))
    ,
    decodeString(toMaskedChars(""))
    ,
    decodeString(toMaskedChars(""))
    ,
    decodeString(toMaskedChars(""))
  };

  // Constructor - Create an iteration over certain disk files.
  public DiskIterator(String d, String f, boolean r, boolean dr, boolean mdr) {

    File fIndex = new File(d);

    try {
      dir = fIndex.getCanonicalPath();
    } catch (Exception exc) {
      System.err.println(debugMessages[0]);
      dir = fIndex.getAbsolutePath();
    }

    currdir = new String(dir);

    for (int i = 0; i < MAX_RECURSE; i++) pos[i] = 0;

    filter = new String(f);

    recurse = (boolean) r;
    dirs = (boolean) dr;
    matchdirs = (boolean) mdr;

    File iDir = new File(dir);
    list = iDir.list();

    if (DEBUG) {
      try {
        System.out.print(debugMessages[2] + iDir.getCanonicalPath());
      } catch (Exception exc) {
        System.err.println(debugMessages[0]);
        System.out.println(debugMessages[4] + iDir.getAbsolutePath());
      }
      System.out.print((recurse == true) ? debugMessages[8] : "");
      System.out.print((dirs == true) ? debugMessages[6] : "");
      System.out.print((matchdirs == true) ? debugMessages[5] : "");
      System.out.print(debugMessages[7]);
      System.out.print(list.length);
      System.out.println(debugMessages[1]);
      System.out.println(debugMessages[3] + f);
    }
  }

  public Object nextElement() {
    if (consumed)
      doNext();
    consumed = true;
    return nextFile;
  }

  public boolean hasMoreElements() {
    if (consumed)
      doNext();
    return (boolean) hasMore;
  }

  private void doNext() {
    if (DEBUG) System.out.println(debugMessages[13] + currdir);

    //Check if consumption is complete
    while (hier != -1 && consumed) {
      if (DEBUG) {
        System.out.println(debugMessages[11] + currdir);
        System.out.println(debugMessages[10] + Integer.toString(hier));
        System.out.println(debugMessages[3] + filter);
        System.out.println(debugMessages[12] + Integer.toString(pos[hier]));
      }

      //Check if current directory traversal has reached its end
      if (pos[hier] == list.length) {
        //Check if hierarchy has reached its end too, in which case return.
        if (--hier < 0) {
          break;
        }

        // There are still some levels left, so continue iterations
        if (currdir.endsWith(File.separator)) {
          currdir = currdir.substring(0, currdir.length() - File.separator.length());
        }

        currdir = currdir.substring(0, currdir.lastIndexOf(File.separator));
        list = (new File(currdir)).list();
        continue;
      }

      //Extract File corresponding to current position
      String s = list[pos[hier]];

      File f = new File(currdir + File.separator + list[pos[hier]]);
      if (DEBUG) System.out.println(debugMessages[9] + currdir + File.separator + list[pos[hier]]);

      //Check if it is a directory
      if (f.isDirectory()) {
        if (dirs == false && recurse == false) {
          //Don't match directories, don't recurse: Monitor next File
          pos[hier]++;
          continue;
        } else if (dirs == false && recurse == true) {
          //Don't match directories, do recurse: Start processing hierarchy
          try {
            currdir = f.getCanonicalPath();
          } catch (Exception exc) {
            System.err.println(debugMessages[0]);
            currdir = f.getAbsolutePath();
          }
          pos[hier]++;
          hier++;
          pos[hier] = 0;
          list = (new File(currdir)).list();
          continue;
        } else if (dirs == true && recurse == false) {
          //Match directories, don't recurse: Match current dir and advance.
          pos[hier]++;
          nextFile = f;
          consumed = false;
          hasMore = true;
          return;
        } else //Match directories,do recurse : Start matching the directory current one
        {
          try {
            currdir = f.getCanonicalPath();
          } catch (Exception exc) {
            currdir = f.getAbsolutePath();
          }
          pos[hier]++;
          nextFile = f;
          consumed = false;
          hasMore = true;
          hier++;
          pos[hier] = 0;
          list = (new File(currdir)).list();
          return;
        }

      } else {
        //It is a regular File: Do wildcard matching with file name
        if (matchdirs == true) {
          if (match(new String(filter), f.getPath())) {
            pos[hier]++;
            nextFile = f;
            consumed = false;
            hasMore = true;
            return;
          } else {
            pos[hier]++;
            continue;
          }

        } else {
          if (match(new String(filter), f.getName())) {
            pos[hier]++;
            nextFile = f;
            consumed = false;
            hasMore = true;
            return;
          } else {
            pos[hier]++;
            continue;
          }
        }
      }
    }

    // Consumption complete for good
    if (hier == -1) {
      nextFile = null;
      hasMore = false;
      consumed = false;
    }
  }

  //Pattern matching, which can handle alternatives separated by '|' and
  //the DOS like wildcards ? and *
  public boolean match(String pat, String str) {

    int i = 0;
    boolean eofstr, eofpat;

    while (true) {
      int si = 0;
      while (true) {
        eofstr = si >= str.length();
        eofpat = (i >= pat.length() || pat.charAt(i) == '|');

        if (eofstr && eofpat) {
          return true;
        }

        //Current alternative can no longer match
        if (eofstr || eofpat) {
          break;
        }

        //Check whether we have a regular character case
        if (pat.charAt(i) != '?') {

          if (pat.charAt(i) == '*') {
            i++;
            //Match any or more characters
            for (int j = str.length(); j >= si; j--) {
              if (match(pat.substring(i), str.substring(j)))
                return true;
            }
            break;
          } else if (pat.charAt(i) != str.charAt(si))
            break;

        }

        i++;
        si++;
      }

      // Go on with the next alternative after '|', if any
      i = pat.indexOf('|', i);
      if (i == -1)
        return false;
      i++;
    }
  }

  private static char[] toMaskedChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] = (char) (chars[0] ^ 0x37);
    }
    return chars;
  }

  private static String decodeString(char[] encoded) {
    int i = 0;
    for (int len = encoded.length; len > i; i++) {
      encoded[i] = (char) (encoded[i] ^ (i % 5 == 0 ? 62 : i % 5 == 1 ? 78 : i % 5 == 2 ? 11 : i % 5 == 3 ? 88 : 55));
    }
    return new String(encoded).intern();
  }
}
