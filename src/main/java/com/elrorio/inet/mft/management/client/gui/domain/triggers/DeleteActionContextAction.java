/*
 * Removes the selected action context from an ActionContextTableModel, but only after the user
 * confirms a dialog that names the context's action class. The row index is read once. It is used
 * first to fetch the context for the message and then to remove that row when confirmRemoval
 * returns true.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * Bound to a single JTable whose model must be an ActionContextTableModel.
 */
final class DeleteActionContextAction extends ContextAction {
  private static final String actionName = xorToString(xorChars(""));
  
  private static final String actionDescription = xorToString(xorChars(""));
  
  private static final String confirmTitle = xorToString(xorChars(""));
  
  private static final String confirmMessage = xorToString(xorChars(""));
  
  private final JTable table;
  
  /**
   * Regex pattern/replacement pairs used by describeAction: matches of index 2 are replaced by
   * index 3, then matches of index 1 by index 0.
   */
  private static final String[] encodedStrings = new String[]{xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars(""))};
  
  public DeleteActionContextAction(EventContext context, JTable table) {
    super(context, actionName, actionDescription);
    Assert.notNull(table);
    this.table = table;
  }
  
  public void actionPerformed(ActionEvent event) {
    int row = this.table.getSelectedRow();
    if (row == -1)
      return; 
    ActionContextTableModel model = (ActionContextTableModel)this.table.getModel();
    // Declining the confirmation leaves the model untouched.
    if (!confirmRemoval(model.getContext(row)))
      return; 
    model.removeContext(row);
  }
  
  private boolean confirmRemoval(ActionContext acontext) {
    Confirmation confirmation = new Confirmation(this.context, confirmTitle, confirmMessage);
    // The title and message are fixed, and the per-row detail is passed as show's argument.
    return confirmation.show(describeAction(acontext));
  }
  
  /**
   * Builds the confirmation label from the action class: the part after the last '.', then two
   * regex rewrites. For "x.y.UploadAction" the substring starts after the last dot, giving
   * "UploadAction". A name with no dot gives lastIndexOf -1, so substring(0) keeps the whole name.
   */
  private String describeAction(ActionContext acontext) {
    String actionName = acontext.getActionClass().getName();
    actionName = actionName.substring(actionName.lastIndexOf('.') + 1);
    // replaceAll reads its first argument as a regular expression and treats '$' and '\' as
    // special in the replacement. The two calls run in this order, so the second sees the first
    // one's output.
    return actionName.replaceAll(encodedStrings[2], encodedStrings[3]).replaceAll(encodedStrings[1], encodedStrings[0]);
  }


private static char[] xorChars(String s){
char[] chars = s.toCharArray();if(chars.length<2)chars[0] ^=121;return chars;}
// Undoes the XOR masking applied to string literals.
private static String xorToString(char[] s){
  for(int i=0,len=s.length;i<len;i++){
    s[i]^=(i%5==0?74:(i%5==1?90:(i%5==2?67:(i%5==3?52:121))));}
  return new String(s).intern();}
}
