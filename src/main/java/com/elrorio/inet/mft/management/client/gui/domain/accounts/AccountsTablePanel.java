/*
 * Panel that shows one domain's accounts in a sortable table, with buttons to create, edit, delete
 * and view accounts and to open quotas and details. The constructor builds the model, the sorting
 * wrapper, the actions and the dialogs, lays out the panel, and binds itself to the context for
 * AccountListRequest and AccountsEvent. It then calls onAccountsEvent itself so the first load
 * starts at once. AccountsLoadTask reports back through onAccountsLoaded, and AccountStoreTask
 * through onAccount. Table selections are view indices and are mapped through
 * sortModel.getBaseIndex before the model is read.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.operation.AccountStoreCallback;
import com.elrorio.inet.mft.subsystems.gui.operation.AccountStoreTask;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.CancellationException;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.CommonPrinter;
import com.elrorio.util.gui.tools.Informer;
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

public class AccountsTablePanel
  extends ContextPanel
  implements com.elrorio.inet.mft.management.client.gui.requests.AccountListRequestHandler, com.elrorio.inet.mft.management.client.gui.events.AccountsEventListener, PresenterListener, AccountsLoadListener, AccountStoreCallback
{
  private final String domainName;
  private final AccountsTableModel accountsModel;
  private final SortableTableModel sortModel;
  /**
   * Left package-visible, like the edit, quotas, delete and selected-account buttons below; all
   * four of those buttons start disabled in the constructor.
   */
  final JTable table;
  private final JButton newButton;
  final JButton editButton;
  final JButton quotasButton;
  final JButton deleteButton;
  private final JButton viewButton;
  final JButton selectedAccountButton;
  private final JButton detailsButton;
  private final com.elrorio.inet.mft.subsystems.accounts.gui.AccountEditor accountDialog;
  private final AccountDetailsPresenter detailsDialog;
  private final AccountsLoadTask loadTask;
  private final AccountStoreTask storeTask;
  /**
   * Index use in this class: 0 is the title; 1 and 2 are MigLayout layout and column constraints;
   * 3 is the new button's constraint; 4–7 are resource keys for the quotas and details buttons; 8
   * is the bundle name; 9 is the details button's constraint; 10 and 11 are BorderLayout
   * positions; 12 is the info message key.
   */
  private static final String[] strings = { decode(toChars("")), decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")), decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")), decode(toChars("")),
    decode(toChars("")), decode(toChars("")), decode(toChars("")) };
  
  public AccountsTablePanel(EventContext parent, String domainName, TemplatesTableModel templates)
  {
    super(parent);
    
    this.domainName = domainName;
    
    // context is the ContextPanel field set by super(parent). The model and table must exist
    // before the actions below, because those actions receive them.
    accountsModel = new AccountsTableModel(context);
    table = new JTable(accountsModel);
    // The table is created on accountsModel, but configureTable later installs sortModel as its
    // model, so table row indices are sorted positions.
    sortModel = new SortableTableModel(accountsModel, table.getTableHeader());
    newButton = new JButton(new NewAccountAction(context, domainName, accountsModel, templates));
    editButton = new JButton(new EditAccountAction(context, domainName, table, accountsModel));
    // Only the new and view buttons are usable without a selection.
    editButton.setEnabled(false);
    quotasButton = new JButton();
    quotasButton.setEnabled(false);
    deleteButton = new JButton(new DeleteAccountAction(context, domainName, table, accountsModel));
    
    deleteButton.setEnabled(false);
    viewButton = new JButton(new ViewAccountsAction(context, domainName, accountsModel));
    
    selectedAccountButton = new JButton(new SelectedAccountAction(context, domainName, table, accountsModel));
    
    selectedAccountButton.setEnabled(false);
    detailsButton = new JButton();
    JFrame frame = Registry.getFrame();
    
    accountDialog = new com.elrorio.inet.mft.subsystems.accounts.gui.DialogAccountEditor(new com.elrorio.inet.mft.subsystems.accounts.gui.AccountDialog(frame));
    detailsDialog = new AccountDetailsPresenter(new CheckConfirmDialog(frame), new AccountDetailsDialog(frame), new CommonPrinter());
    
    loadTask = AccountsLoadTask.create(Registry.getFrame());
    storeTask = AccountStoreTask.create(Registry.getFrame());
    
    // Initialization must come before the first load so that the bindings and listeners already
    // exist when results arrive.
    initialize();
    
    // A synthetic event for this domain goes straight to the handler, which starts the initial
    // load through loadTask.
    onAccountsEvent(new com.elrorio.inet.mft.management.client.gui.events.AccountsEvent(context, domainName));
  }
  
  public void onAccountsLoaded(AccountsLoadTask source, Account[] accounts, Map quotas) {
    // The rows are replaced before the quota map is installed, so quota lookups must wait until
    // both calls have run.
    accountsModel.setAccounts(accounts);
    accountsModel.setQuotas(quotas);
  }
  
  public void onLoadCancelled(AccountsLoadTask source) {}
  
  public void onAccount(AccountStoreTask source, Account account)
  {
    // Each account the store task reports is appended as a new row; existing rows are not
    // replaced.
    accountsModel.addAccount(account);
  }
  
  public void onComplete(AccountStoreTask source) {}
  
  private void initialize() {
    // Order matters here: the table is configured before it is laid out, listeners are bound once
    // the components exist, and labels come last so the width matching sees the final texts.
    setupTable();
    layoutPanels();
    bindListeners();
    applyLabels();
  }
  
  private void setupTable() {
    configureTable();
  }
  
  private void layoutPanels() {
    setLayout(new BorderLayout(0, 0));
    // The table section and the action panel take the two BorderLayout positions named by
    // strings[11] and strings[10], the same pair used inside createTablePanel.
    add(createTablePanel(), strings[11]);
    add(createActionPanel(), strings[10]);
  }
  
  private JComponent createTablePanel() {
    // The 12-pixel vertical gap separates the scrolling table from its button row.
    JPanel panel = new JPanel(new BorderLayout(0, 12));
    panel.add(new JScrollPane(table), strings[11]);
    panel.add(createButtonPanel(), strings[10]);
    panel.setBorder(UITools.createDataBorder());
    
    return panel;
  }
  
  private JPanel createActionPanel() {
    JPanel panel = new JPanel(new MigLayout(strings[1], strings[2], ""));
    panel.add(viewButton, "");
    panel.add(detailsButton, strings[9]);
    panel.setBorder(UITools.createRecommendedBorder());
    
    return panel;
  }
  
  private JPanel createButtonPanel() {
    JPanel panel = new JPanel(new MigLayout(strings[1], strings[2], ""));
    panel.add(selectedAccountButton);
    panel.add(newButton, strings[3]);
    panel.add(editButton);
    panel.add(quotasButton);
    panel.add(deleteButton);
    
    return panel;
  }
  
  private void bindListeners() {
    // Each listener gets the panel itself so it can call back into it.
    table.getSelectionModel().addListSelectionListener(new TableSelectionListener(this));
    quotasButton.addActionListener(new ShowQuotasListener(this));
    detailsButton.addActionListener(new ForwardingActionListener(this));
    
    registerInformer();
    bindContext();
  }
  
  protected void editSelectedAccount() {
    try {
      // This expects a selected row. The editor receives the selected account plus every account,
      // and its result is stored with this panel as the callback. A CancellationException skips
      // the store and is ignored.
      Account account = accountDialog.edit(getSelectedAccount(), accountsModel.getAccounts());
      storeTask.storeAccount2(this, domainName, account);
    }
    catch (CancellationException e) {}
  }
  
  protected void showAccountDetails()
  {
    // The presenter receives all accounts and the model's current quota map, which may be null if
    // no load has completed yet.
    detailsDialog.show(this, accountsModel.getAccounts(), accountsModel.getQuotas());
  }
  
  private void applyLabels() {
    // Only the quotas and details buttons have no Action, so their text and mnemonics come from
    // the bundle named by strings[8].
    Resources resources = new Resources(strings[8]);
    
    quotasButton.setText(resources.getString(strings[4]));
    quotasButton.setMnemonic(resources.getChar(strings[5]));
    
    detailsButton.setText(resources.getString(strings[7]));
    detailsButton.setMnemonic(resources.getChar(strings[6]));
    
    // Two separate width groups: the action-row buttons and the table's own button row.
    UITools.makeSameWidth(new JButton[] { viewButton, selectedAccountButton });
    
    UITools.makeSameWidth(new JButton[] { newButton, editButton, quotasButton, deleteButton });
  }
  
  private void registerInformer() {
    new Informer(this).registerComponent(table);
  }
  
  private void bindContext() {
    context.bind(com.elrorio.inet.mft.management.client.gui.requests.AccountListRequest.class, this);
    context.bind(com.elrorio.inet.mft.management.client.gui.events.AccountsEvent.class, this);
  }
  
  private void configureTable() {
    table.setModel(sortModel);
    // 0 is ListSelectionModel.SINGLE_SELECTION, so getSelectedRow identifies the only selected
    // row.
    table.getSelectionModel().setSelectionMode(0);
    table.setIntercellSpacing(new Dimension(0, 0));
    table.getTableHeader().setReorderingAllowed(false);
    
    // Column 2 is narrowed to a 10-pixel minimum and preferred width.
    table.getColumnModel().getColumn(2).setMinWidth(10);
    table.getColumnModel().getColumn(2).setPreferredWidth(10);
  }
  
  @Override
  public String getInfo() {
    int count = accountsModel.getRowCount();
    // Returns null when there are no rows; otherwise the count is formatted into the strings[12]
    // resource, so 3 accounts yield that message with 3.
    return count == 0 ? null : new StringResource(context, strings[12], Integer.valueOf(count)).toString();
  }
  

  public void onAccountListRequest(com.elrorio.inet.mft.management.client.gui.requests.AccountListRequest request)
  {
    // A request for another domain is ignored, so this panel answers only for its own domain.
    if (!request.getDomain().equals(domainName)) {
      return;
    }
    // The answer comes from the rows already loaded, not from a new server fetch.
    request.setAccounts(accountsModel.getAccounts());
  }
  
  public void onAccountsEvent(com.elrorio.inet.mft.management.client.gui.events.AccountsEvent event)
  {
    if (event.getDomain().equals(domainName)) {
      // Each matching event starts a fresh load, whose result replaces all rows through
      // onAccountsLoaded.
      loadTask.startLoad(this, domainName);
    }
  }
  
  public Action getNewAction() {
    return newButton.getAction();
  }
  
  public Action getViewAction() {
    return viewButton.getAction();
  }
  
  public String getTitle() {
    return toString();
  }
  
  @Override
  public String toString() {
    return strings[0];
  }
  
  public void unbindContext() {
    context.unbind(com.elrorio.inet.mft.management.client.gui.requests.AccountListRequest.class, this);
    context.unbind(com.elrorio.inet.mft.management.client.gui.events.AccountsEvent.class, this);
  }
  
  private Account getSelectedAccount() {
    // The view row is converted to the base row before indexing accountsModel.
    return accountsModel.getAccount(sortModel.getBaseIndex(table.getSelectedRow()));
  }
  

  public void onEvent(AccountDetailsPresenter presenter) {}
  
  private static char[] toChars(String s) {
    char[] cs = s.toCharArray();
    if (cs.length < 2) {
      cs[0] ^= 0x72;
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
        key = 57;
        break;
      case 1:
        key = 33;
        break;
      case 2:
        key = 41;
        break;
      case 3:
        key = 56;
        break;
      default:
        key = 114;
        break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs).intern();
  }
}
