/*
 * Orders accounts by login using String natural order, which is case-sensitive; a null login on
 * either side throws NullPointerException.
 */
package com.elrorio.inet.vfs;

import java.util.Comparator;

public class AccountLoginComparator implements Comparator<Account> {

    public int compare(Account account1, Account account2) {
        return account1.getLogin().compareTo(account2.getLogin());
    }
}
