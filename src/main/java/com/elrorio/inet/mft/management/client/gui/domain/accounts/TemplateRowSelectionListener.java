/*
 * Keeps the template panel's edit and delete actions in step with the table selection. Edit is
 * enabled whenever a row is selected. Delete is enabled only for a selected template whose name
 * differs, ignoring case, from PROTECTED_TEMPLATE_NAME. The view row is converted through the
 * table's SortableTableModel before the template is fetched.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.gui.tools.SortableTableModel;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TemplateRowSelectionListener
  implements ListSelectionListener
{
  final TemplateListPanel owner;
  // Templates with this name cannot be deleted.
  private static final String PROTECTED_TEMPLATE_NAME = decode(toChars(""));
  
  TemplateRowSelectionListener(TemplateListPanel owner)
  {
    this.owner = owner;
  }
  
  public void valueChanged(ListSelectionEvent event) {
    int index = owner.table.getSelectedRow();
    // getSelectedRow returns -1 when nothing is selected, which disables both actions.
    boolean selected = index != -1;
    owner.editAction.setEnabled(selected);
    
    if (!selected) {
      owner.deleteAction.setEnabled(false);
      return;
    }
    
    // The cast relies on TemplateListPanel.configureTable having installed a SortableTableModel as
    // the table's model.
    index = ((SortableTableModel)owner.table.getModel()).getBaseIndex(index);
    AccountTemplate template = owner.templatesModel.getTemplate(index);
    owner.deleteAction.setEnabled((selected) && (!template.getName().equalsIgnoreCase(PROTECTED_TEMPLATE_NAME)));
  }
  
  private static char[] toChars(String s) {
    char[] cs = s.toCharArray();
    if (cs.length < 2) {
      cs[0] ^= 0x7c;
    }
    return cs;
  }
  
  // XOR-decodes an encoded string constant with a five-character key.
  private static String decode(char[] cs) {
    int length = cs.length;
    for (int i = 0; i < length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 71;
        break;
      case 1:
        key = 32;
        break;
      case 2:
        key = 74;
        break;
      case 3:
        key = 25;
        break;
      default:
        key = 124;
        break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs).intern();
  }
}
