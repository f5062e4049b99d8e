/*
 * Swing table model that keeps accounts as AccountRow wrappers in base (unsorted) order, plus a
 * separate map of transfer quotas keyed by login. Rows arrive through setAccounts, addAccount or
 * setAccount, and each of these ends with a full data-changed event so that views and sorting
 * wrappers refresh. getValueAt forwards the four columns to the row's four value getters. The
 * quota map must be installed with setQuotas before setAccount or getQuota run, because both read
 * it directly.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

final class AccountsTableModel
  extends AbstractTableModel
{
  /**
   * Resource keys for the column headers; the length of this array is the column count, so the
   * four cases in getValueAt must match it.
   */
  private static final String[] columnKeys = { decode(toChars("")),
    decode(toChars("")), decode(toChars("")),
    decode(toChars("")) };
  private final EventContext context;
  private final List<AccountRow> rows;
  /**
   * Quotas keyed by account login; this stays null until setQuotas is called.
   */
  private Map<String, AccountTransferQuota> quotas;
  
  public AccountsTableModel(EventContext context) {
    Assert.notNull(context);
    
    this.context = context;
    
    rows = new ArrayList();
  }
  
  public Account[] getAccounts() {
    // When stopAfterFirst is set, only slot 0 is filled and the remaining slots of the array stay
    // null.
    boolean stop = ControlFlags.stopAfterFirst;
    Account[] accounts = new Account[rows.size()];
    int n = 0; for (; n < accounts.length; n++) {
      accounts[n] = getAccount(n);
      if (stop) {
        break;
      }
    }
    return accounts;
  }
  
  public void setAccounts(Account[] accounts) {
    boolean stop = ControlFlags.stopAfterFirst;
    // Clearing first makes the model mirror exactly the given array instead of appending to
    // earlier rows; with stopAfterFirst set, only the first account is added.
    rows.clear();
    
    Account[] arrayOfAccount = accounts;int j = accounts.length; for (int i = 0; i < j; i++) { Account account = arrayOfAccount[i];
      rows.add(new AccountRow(account));
      
      if (stop) {
        break;
      }
    }
    fireTableDataChanged();
  }
  
  public Account getAccount(int index) {
    AccountRow row = rows.get(index);
    
    return row.getAccount();
  }
  
  public void addAccount(Account account) {
    rows.add(new AccountRow(account));
    
    fireTableDataChanged();
  }
  
  public void setAccount(int index, Account account) {
    rows.set(index, new AccountRow(account));
    

    // The row is replaced first, so getQuota(index) looks up the new account's login. If the login
    // is unchanged, the old quota settings carry over; otherwise a default is used. The quota is
    // then rebuilt around the new account and stored under its login.
    AccountTransferQuota selected = new AccountTransferQuota(getQuota(index), account);
    quotas.put(account.getLogin(), selected);
    
    fireTableDataChanged();
  }
  
  public void removeAccount(int index) {
    rows.remove(index);
    
    fireTableDataChanged();
  }
  
  public boolean containsAccount(Account account) {
    // A fresh AccountRow is built for the lookup, so this result and indexOfAccount both depend on
    // how AccountRow defines equality.
    return rows.contains(new AccountRow(account));
  }
  
  public int indexOfAccount(Account account) {
    return rows.indexOf(new AccountRow(account));
  }
  
  public Map getQuotas() {
    return quotas;
  }
  
  public void setQuotas(Map<String, AccountTransferQuota> quotas) {
    Assert.notNull(quotas);
    
    this.quotas = quotas;
  }
  
  public AccountTransferQuota getQuota(int index)
  {
    Account account = getAccount(index);
    
    AccountTransferQuota quota = quotas.get(account.getLogin());
    // A missing entry yields a new default quota for the account. That default is not put into the
    // map.
    return quota != null ? quota : new AccountTransferQuota(account);
  }
  
  public int getColumnCount() {
    return columnKeys.length;
  }
  
  public int getRowCount() {
    return rows.size();
  }
  
  public Object getValueAt(int rowIndex, int columnIndex) {
    AccountRow row = rows.get(rowIndex);
    
    switch (columnIndex) {
    case 0: 
      return row.getFirstValue();
    case 1: 
      return row.getSecondValue();
    case 2: 
      return row.getThirdValue();
    case 3: 
      return row.getFourthValue();
    }
    // Any column index outside 0–3 ends here.
    throw new IndexOutOfBoundsException();
  }
  
  @Override
  public String getColumnName(int column) {
    // The header text is resolved on every call, using columnKeys[column] as the resource key in
    // this model's context.
    return new StringResource(context, columnKeys[column]).toString();
  }
  
  private static char[] toChars(String s) {
    char[] cs = s.toCharArray();
    if (cs.length < 2) {
      cs[0] ^= 0x7a;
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
        key = 66;
        break;
      case 1:
        key = 16;
        break;
      case 2:
        key = 71;
        break;
      case 3:
        key = 47;
        break;
      default:
        key = 122;
        break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    // Interning lets equal decoded constants share one String instance.
    return new String(cs).intern();
  }
}
