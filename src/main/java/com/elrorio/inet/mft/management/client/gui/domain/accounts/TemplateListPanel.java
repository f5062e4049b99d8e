/*
 * Panel that lists a domain's account templates in a sortable one-column table, with create, edit
 * and delete buttons below it. The constructor wraps the given TemplatesTableModel in a
 * SortableTableModel and builds the three actions, with edit and delete disabled. It installs a
 * TemplateRowSelectionListener that re-enables those two according to the selected row. Once laid
 * out, the panel fires an AccountTemplatesEvent carrying the model's current templates. Selected
 * rows are mapped through sortModel.getBaseIndex before the model is read.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

final class TemplateListPanel extends ContextPanel
{
  private final String domainName;
  /**
   * Package-visible, like table, editAction and deleteAction, because TemplateRowSelectionListener
   * reads them through its owner reference.
   */
  final TemplatesTableModel templatesModel;
  private final SortableTableModel sortModel;
  final JTable table;
  private final Action createAction;
  final Action editAction;
  final Action deleteAction;
  /**
   * Index use in this class: 0 and 1 are BorderLayout positions, 2 is the title, 3 and 5 are
   * MigLayout constraints, and 4 is the create button's constraint.
   */
  private static final String[] strings = { decode(toChars("")), decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")) };
  
  public TemplateListPanel(EventContext parent, String domainName, TemplatesTableModel templatesModel)
  {
    super(parent);
    
    Assert.notNull(domainName);
    
    this.domainName = domainName;
    // The caller's model instance is kept rather than copied, so changes made to it elsewhere show
    // in this table.
    this.templatesModel = templatesModel;
    table = new JTable(this.templatesModel);
    sortModel = new SortableTableModel(this.templatesModel, table.getTableHeader());
    createAction = new CreateAccountAction(context, this.domainName, this.templatesModel);
    editAction = new EditTemplateAction(context, this.domainName, table, this.templatesModel);
    // Edit and delete stay off until the selection listener sees a selected row.
    editAction.setEnabled(false);
    deleteAction = new DeleteTemplateAction(context, this.domainName, table, this.templatesModel);
    
    deleteAction.setEnabled(false);
    
    configureTable();
    layoutPanels();
    
    // The event is fired only after the panel is fully built; it carries the array snapshot that
    // getTemplates returns.
    new com.elrorio.inet.mft.management.client.gui.events.AccountTemplatesEvent(context, this.domainName, this.templatesModel.getTemplates()).fire();
  }
  
  public String getTitle() {
    return toString();
  }
  
  public Action getCreateAction() {
    return createAction;
  }
  
  public AccountTemplate getSelectedTemplate() {
    // This expects a selected row; the view row is converted to a base row before indexing the
    // model.
    return templatesModel.getTemplate(sortModel.getBaseIndex(table.getSelectedRow()));
  }
  
  @Override
  public String toString() {
    return strings[2];
  }
  
  private void configureTable() {
    // 0 is ListSelectionModel.SINGLE_SELECTION. The selection model configured here stays on the
    // table when setModel installs sortModel below, so the mode and the listener remain attached.
    table.getSelectionModel().setSelectionMode(0);
    table.setIntercellSpacing(new Dimension(0, 0));
    table.getTableHeader().setReorderingAllowed(false);
    
    table.setModel(sortModel);
    
    table.getSelectionModel().addListSelectionListener(new TemplateRowSelectionListener(this));
  }
  
  private JComponent createTablePanel() { JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(table), strings[1]);
    // The empty border gives 12 pixels on top, left and right but none at the bottom, where the
    // button panel follows.
    panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
    
    return panel;
  }
  
  private JPanel createButtonPanel() {
    JPanel panel = new JPanel(new MigLayout(strings[5], strings[3], ""));
    
    JButton createButton = new JButton(createAction);
    JButton editButton = new JButton(editAction);
    JButton deleteButton = new JButton(deleteAction);
    
    // All three buttons are given one width.
    UITools.makeSameWidth(new JButton[] { createButton, editButton, deleteButton });
    
    panel.add(createButton, strings[4]);
    panel.add(editButton);
    panel.add(deleteButton);
    
    panel.setBorder(UITools.createRecommendedBorder());
    
    return panel;
  }
  
  private void layoutPanels() {
    setLayout(new BorderLayout());
    
    add(createTablePanel(), strings[1]);
    add(createButtonPanel(), strings[0]);
  }
  
  private static char[] toChars(String s) {
    char[] cs = s.toCharArray();
    if (cs.length < 2) {
      cs[0] ^= 0x21;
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
        key = 42;
        break;
      case 1:
        key = 114;
        break;
      case 2:
        key = 40;
        break;
      case 3:
        key = 106;
        break;
      default:
        key = 33;
        break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs).intern();
  }
}
