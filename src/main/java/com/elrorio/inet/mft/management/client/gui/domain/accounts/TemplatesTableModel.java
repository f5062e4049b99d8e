/*
 * Swing table model over a list of AccountTemplate objects, shown as a single column of names.
 * Each mutator changes the list and then fires a full data-changed event so views and sorting
 * wrappers refresh. getTemplates returns a new array, so callers cannot change the list through
 * it. Header text comes from StringResource using the context supplied at construction.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class TemplatesTableModel
  extends AbstractTableModel
{
  /**
   * A single key here means getColumnCount is 1, which matches the single case in getValueAt.
   */
  private static final String[] columnKeys = { decode(toChars("")) };
  private final EventContext context;
  private final List templates;
  
  public TemplatesTableModel(EventContext context) {
    Assert.notNull(context);
    
    this.context = context;
    templates = new ArrayList();
  }
  
  public AccountTemplate[] getTemplates() {
    return (AccountTemplate[])templates.toArray(new AccountTemplate[templates.size()]);
  }
  
  public void setTemplates(AccountTemplate[] elements) {
    templates.clear();
    // The contents are replaced, and duplicates in the array are kept as separate rows; a null
    // array throws in Arrays.asList.
    templates.addAll(Arrays.asList(elements));
    
    fireTableDataChanged();
  }
  
  public AccountTemplate getTemplate(int index) {
    return (AccountTemplate)templates.get(index);
  }
  
  public void addTemplate(AccountTemplate element) {
    templates.add(element);
    
    fireTableDataChanged();
  }
  
  public void setTemplate(int index, AccountTemplate element) {
    templates.set(index, element);
    
    fireTableDataChanged();
  }
  
  public void removeTemplate(int index) {
    templates.remove(index);
    
    fireTableDataChanged();
  }
  
  public boolean containsTemplate(AccountTemplate template)
  {
    // The match uses AccountTemplate's equals.
    return templates.contains(template);
  }
  

  public int getColumnCount() {
    return columnKeys.length;
  }
  

  public int getRowCount() {
    return templates.size();
  }
  
  public Object getValueAt(int rowIndex, int columnIndex) {
    AccountTemplate template = getTemplate(rowIndex);
    switch (columnIndex) {
    case 0: 
      return template.getName();
    }
    // Any column other than 0 ends here.
    throw new IndexOutOfBoundsException();
  }
  
  @Override
  public String getColumnName(int column)
  {
    // The header is resolved on every call, with columnKeys[column] as the resource key.
    return new StringResource(context, columnKeys[column]).toString();
  }
  
  private static char[] toChars(String s) {
    char[] cs = s.toCharArray();
    if (cs.length < 2) {
      cs[0] ^= 0xb;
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
        key = 19;
        break;
      case 1:
        key = 27;
        break;
      case 2:
        key = 123;
        break;
      case 3:
        key = 72;
        break;
      default:
        key = 11;
        break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs).intern();
  }
}
