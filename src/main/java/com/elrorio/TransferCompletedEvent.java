/*
 * Event reporting one finished transfer: its normalized source and destination paths and the
 * elapsed time in milliseconds. toString joins these with three fixed labels.
 */
package com.elrorio;

/**
 * Notifies on transfer completion.
 */
public class TransferCompletedEvent {

  private String source;
  private String destination;
  /**
   * The caller supplies this as an end time minus a start time. It is stored as given, with no
   * check.
   */
  private long elapsedMillis;

  public TransferCompletedEvent(String source, String destination,
      long elapsedMillis){
    this.source = PathUtils.normalizeSlashes(source);
    this.destination = PathUtils.normalizeSlashes(destination);
    this.elapsedMillis = elapsedMillis;
  }

  public String getSource(){
    return source;
  }
  public String getDestination(){
    return destination;
  }
  public long getElapsedMillis(){
    return elapsedMillis;
  }
  @Override
  public String toString(){
    // Labels are used out of array order: index 2 before the source, 1 before the destination, 0
    // before the elapsed time.
    return labels[2] + source + labels[1] + destination + labels[0]
        + elapsedMillis;
  }

  private static final String[] labels = {
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars(""))
  };

  /**
   * XORs each char with a key chosen by its index modulo 5 (10, 108, 97, 83, 96, repeating), then
   * interns the result.
   */
  private static String decodeXor(final char[] chars){
    final int len = chars.length;
    int offset = 96;
    for(int index = 0;index < len; index = index+1){
      offset = (((index % 5)==0)?10:offset);
      offset = (((index % 5)==1)?108:offset);
      offset = (((index % 5)==2)?97:offset);
      offset = (((index % 5)==3)?83:offset);
      offset = (((index % 5)==4)?96:offset);
      chars[index] = (char)(chars[index] ^ offset);
    }
    return new String(chars).intern();
  }

  private static char[] toXorChars(String string){
    final char[] chars = string.toCharArray();
    if(chars.length < 2){
      chars[0] = (char)((int)chars[0] ^ 96);
    }
    return chars;
  }

}
