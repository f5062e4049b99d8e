/*
 * Adds a cooperative cancel flag to Thread. interrupt() sets the flag and then calls
 * Thread.interrupt, and subclasses call checkInterrupted() between steps so that a pending cancel
 * surfaces as a SyncException with one fixed message built when the class loads.
 */
package com.elrorio;

public class CancellableThread extends Thread {

  /**
   * Set only by interrupt(). Nothing in this class clears it, and unlike Thread's own interrupt
   * status, later blocking calls do not reset it.
   */
  protected boolean interrupted = false;
  public static int defaultPriority = 100;
  public static boolean active = false;

  public CancellableThread(ThreadGroup group, String name){
    super(group, name);
  }
  protected void checkInterrupted() throws SyncException{
    if (interrupted)
      throw new SyncException(
          interruptMessage);
  }
  @Override
  public void interrupt(){
    interrupted = true;
    super.interrupt();
  }

  private static final String interruptMessage = decodeXor(
      toXorChars(""));

  /**
   * XORs each char with a key chosen by its index modulo 5 (40, 25, 46, 16, 39, repeating), then
   * interns the result. The starting value 39 is replaced on the first pass.
   */
  private static String decodeXor(final char[] chars){
    final int len = chars.length;
    int offset = 39;
    for(int index = 0;index < len; index = index+1){
      offset = (((index % 5)==0)?40:offset);
      offset = (((index % 5)==1)?25:offset);
      offset = (((index % 5)==2)?46:offset);
      offset = (((index % 5)==3)?16:offset);
      offset = (((index % 5)==4)?39:offset);
      chars[index] = (char)(chars[index] ^ offset);
    }
    return new String(chars).intern();
  }

  private static char[] toXorChars(String string){
    final char[] chars = string.toCharArray();
    if(chars.length < 2){
      chars[0] = (char)((int)chars[0] ^ 39);
    }
    return chars;
  }

}
