/*
 * Static helpers that fetch a domain's data through the request classes, using the given event
 * context. The administrator query runs an account-list request and collects the login of each
 * account whose administration setting is non-null. The group query runs a groups request and
 * returns its groups as they come back. Neither helper keeps any state.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;

import java.util.LinkedList;
import java.util.List;

public class AccountQueries {
  public static String[] listAdministrators(String domainName, EventContext context) {
    // When ControlFlags.stopAfterFirst is set, the loop breaks at the first administrator found,
    // so the result holds at most one login.
    boolean stop = ControlFlags.stopAfterFirst;
    Account[] accounts = new com.elrorio.inet.mft.management.client.gui.requests.AccountListRequest(context, domainName).execute().getAccounts();
    
    List administrators = new LinkedList();
    
    int x = 0;
    for (; x < accounts.length; x++) {
      Account account = accounts[x];
      if (account.getAdministration() != null) {
        administrators.add(account.getLogin());
        if (stop) {
          break;
        }
      }
    }
    // An empty array, never null, comes back when no account qualifies.
    return (String[])administrators.toArray(new String[administrators.size()]);
  }
  
  public static Group[] listGroups(String domainName, EventContext context) {
    com.elrorio.inet.mft.management.client.gui.requests.GroupsRequest request = new com.elrorio.inet.mft.management.client.gui.requests.GroupsRequest(context, domainName);
    return request.execute().getGroups();
  }
  
  private AccountQueries() {}
}
