/*
 * Event carrying one removed path, normalized with PathUtils.normalizeSlashes when it is built.
 * toString puts a fixed prefix in front of the path.
 */
package com.elrorio;

/**
 * Notifies that a path was removed.
 */
    public class PathRemovedEvent {

  private String path;

  public PathRemovedEvent(String path) {
    this.path = PathUtils.normalizeSlashes(path);
  }

  public String getPath() {
    return path;
  }

  @Override
  public String toString() {
    return prefix + path;
  }

  private static final String prefix = decodeXor(
      toXorChars(""));

  /**
   * XORs each char with a key chosen by its index modulo 5 (108, 6, 60, 35, 114, repeating), then
   * interns the result.
   */
  private static String decodeXor(final char[] chars){
    final int len = chars.length;
    int offset = 114;
    for(int index = 0;index < len; index = index+1){
      offset = (((index % 5)==0)?108:offset);
      offset = (((index % 5)==1)?6:offset);
      offset = (((index % 5)==2)?60:offset);
      offset = (((index % 5)==3)?35:offset);
      offset = (((index % 5)==4)?114:offset);
      chars[index] = (char)(chars[index] ^ offset);
    }
    return new String(chars).intern();
  }

  private static char[] toXorChars(String string){
    final char[] chars = string.toCharArray();
    if(chars.length < 2){
      chars[0] = (char)((int)chars[0] ^ 114);
    }
    return chars;
  }

}
