/*
 * Wraps one non-null Account for the accounts table and returns its four column values in order.
 * Equality and hash use the login alone, so two rows for different Account objects that share a
 * login count as one in sets and in list lookups.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

/** A row of the accounts table: login, user name, e-mail address and expiration date; equal by login. */
final class AccountRow {

    private final Account account;

    AccountRow(Account account) {
        Assert.notNull(account);
        this.account = account;
    }

    Account getAccount() {
        return account;
    }

    Object getFirstValue() {
        return account.getLogin();
    }

    Object getSecondValue() {
        return account.getUsername();
    }

    Object getThirdValue() {
        return account.getEmailAddress();
    }

    Object getFourthValue() {
        return account.getExpirationDate();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AccountRow && account.getLogin().equals(((AccountRow) o).account.getLogin());
    }

    @Override
    public int hashCode() {
        return account.getLogin().hashCode();
    }
}
