/*
 * Holds the source and destination of one transfer. Both paths go through
 * PathUtils.normalizeSlashes once, in the constructor, so the getters and toString always return
 * the normalized forms.
 */
package com.elrorio;

/**
 * Contains the source and destination for a transfer.
 */
public class PathPair {

  private String source;
  private String destination;

  public PathPair(String source, String destination) {
    this.source = PathUtils.normalizeSlashes(source);
    this.destination = PathUtils.normalizeSlashes(destination);
  }

  public String getSource() {
    return source;
  }

  public String getDestination() {
    return destination;
  }

  @Override
  public String toString() {
    // Output order is the first label, the source, the second label, then the destination.
    return labels[0] + source + labels[1] + destination;
  }

  private static final String[] labels = {
      decodeXor(toXorChars("")),
      decodeXor(toXorChars(""))
  };

  /**
   * XORs each char with a key chosen by its index modulo 5 (110, 110, 22, 50, 59, repeating), then
   * interns the result. The starting value 59 is overwritten at index 0.
   */
  private static String decodeXor(final char[] chars){
    final int len = chars.length;
    int offset = 59;
    for(int index = 0;index < len; index = index+1){
      offset = (((index % 5)==0)?110:offset);
      offset = (((index % 5)==1)?110:offset);
      offset = (((index % 5)==2)?22:offset);
      offset = (((index % 5)==3)?50:offset);
      offset = (((index % 5)==4)?59:offset);
      chars[index] = (char)(chars[index] ^ offset);
    }
    return new String(chars).intern();
  }

  private static char[] toXorChars(final String string){
    final char[] chars = string.toCharArray();
    if(chars.length < 2){
      chars[0] = (char)((int)chars[0] ^ 59);
    }
    return chars;
  }

}
