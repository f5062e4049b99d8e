package com.elrorio.inet.mft.transport.web.accounts.dropzone;

import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.functor.UnaryPredicate;

public class IsOwnerOfTheme extends UnaryPredicate<WebTheme> {

    private final String owner;

    public IsOwnerOfTheme(Account account) {
        this.owner = account.getLogin();
    }

    @Override
    public boolean evaluate(WebTheme value) {
        return value != null && owner.equals(value.getOwner());
    }
}
