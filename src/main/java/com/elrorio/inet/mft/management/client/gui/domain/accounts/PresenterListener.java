package com.elrorio.inet.mft.management.client.gui.domain.accounts;

/** Hears that the account details were shown (or the showing was cancelled). */
public interface PresenterListener {

    void onEvent(AccountDetailsPresenter presenter);
}
