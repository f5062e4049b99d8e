/*
 * Duplicates the trigger in the selected table row and adds the copy to the same table model under
 * a prefixed name.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * Context-menu action bound to one table. That table's model must be a TriggerTableModel, because
 * actionPerformed casts it without checking.
 */
final class CopyTriggerAction extends ContextAction {
  private static final String actionName = xorToString(xorChars(""));
  
  private static final String actionDescription = xorToString(xorChars(""));
  
  private final JTable table;
  
  private static final String prefix = xorToString(xorChars(""));
  
  public CopyTriggerAction(EventContext context, JTable table) {
    super(context, actionName, actionDescription);
    Assert.notNull(table);
    this.table = table;
  }
  
  public void actionPerformed(ActionEvent event) {
    // getSelectedRow returns -1 when no row is selected, and in that case the action does nothing.
    int row = this.table.getSelectedRow();
    if (row == -1)
      return; 
    TriggerTableModel model = (TriggerTableModel)this.table.getModel();
    Trigger trigger = model.getTrigger(row);
    Trigger copiedTrigger = new Trigger(trigger);
    // The rename is applied to the new Trigger object, not to the trigger held in the row. The
    // prefix is prepended on every copy, so copying a copy of "Nightly" gives
    // prefix+prefix+"Nightly".
    copiedTrigger.setName(prefix + copiedTrigger.getName());
    model.addTrigger(copiedTrigger);
  }


private static char[] xorChars(String s){
char[] chars = s.toCharArray();if(chars.length<2)chars[0] ^=0x51;return chars;}
// Undoes the XOR masking applied to string literals.
private static String xorToString(char[] s){
  for(int i=0,len=s.length;i<len;i++){
    s[i]^=(i%5==0?106:(i%5==1?66:(i%5==2?11:(i%5==3?42:81))));}
  return new String(s).intern();}
}
