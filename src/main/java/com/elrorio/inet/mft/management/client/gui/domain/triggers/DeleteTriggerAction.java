/*
 * Deletes the trigger in the selected row of a TriggerTableModel once the user confirms a dialog
 * showing that trigger's name. If no row is selected or the dialog is declined, the model stays
 * unchanged.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * The attached table's model must be a TriggerTableModel, because actionPerformed casts it without
 * checking.
 */
final class DeleteTriggerAction extends ContextAction {
  private static final String actionName = xorToString(xorChars(""));
  
  private static final String actionDescription = xorToString(xorChars(""));
  
  private static final String confirmTitle = xorToString(xorChars(""));
  
  private static final String confirmMessage = xorToString(xorChars(""));
  
  private final JTable table;
  
  public DeleteTriggerAction(EventContext context, JTable table) {
    super(context, actionName, actionDescription);
    Assert.notNull(table);
    this.table = table;
  }
  
  public void actionPerformed(ActionEvent event) {
    int row = this.table.getSelectedRow();
    if (row == -1)
      return; 
    TriggerTableModel model = (TriggerTableModel)this.table.getModel();
    // The row index is read before the confirmation and reused afterwards for removal.
    if (!confirmDelete(model.getTrigger(row)))
      return; 
    model.removeTrigger(row);
  }
  
  private boolean confirmDelete(Trigger trigger) {
    Confirmation confirmation = new Confirmation(this.context, confirmTitle, confirmMessage);
    // The trigger name is passed as show's argument, alongside the fixed title and message.
    return confirmation.show(trigger.getName());
  }


private static char[] xorChars(String s){
char[] chars = s.toCharArray();if(chars.length<2)chars[0] ^=97;return chars;}
// Undoes the XOR masking applied to string literals.
private static String xorToString(char[] s){
  for(int i=0,len=s.length;i<len;i++){
    s[i]^=(i%5==0?109:(i%5==1?62:(i%5==2?61:(i%5==3?127:97))));}
  return new String(s).intern();}
}
