/*
 * Context action that asks its TriggerPanel to reset its triggers when fired. Its name and
 * description come from encodedStrings indices 1 and 0.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class ReloadTriggersAction extends ContextAction {
  private final TriggerPanel owner;
  
  private static final String[] encodedStrings = new String[]{xorToString(xorChars("")), xorToString(xorChars(""))};
  
  public ReloadTriggersAction(EventContext context, TriggerPanel owner) {
    super(context, encodedStrings[1], encodedStrings[0]);
    // The owner is checked for null before it is stored.
    Assert.notNull(owner);
    this.owner = owner;
  }
  
  public void actionPerformed(ActionEvent event) {
    // All reset logic lives in the panel; this action keeps no state beyond its owner.
    this.owner.resetTriggers();
  }


private static char[] xorChars(String s){
char[] chars = s.toCharArray();if(chars.length<2)chars[0] ^=34;return chars;}
// Undoes the XOR masking applied to string literals.
private static String xorToString(char[] s){
  for(int i=0,len=s.length;i<len;i++){
    s[i]^=(i%5==0?106:(i%5==1?37:(i%5==2?55:(i%5==3?17:34))));}
  return new String(s).intern();}
}
