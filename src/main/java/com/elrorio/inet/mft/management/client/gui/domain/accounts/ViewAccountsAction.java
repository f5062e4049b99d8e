/*
 * Loads a domain's accounts into an AccountsTableModel through an AccountsLoadTask.
 * actionPerformed starts a load for the domain with this action as the listener. onAccountsLoaded
 * passes the accounts and the template map to the model, calling setAccounts and then setQuotas. A
 * cancelled load leaves the model as it was.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.util.Map;

public class ViewAccountsAction extends ContextAction implements AccountsLoadListener {
    
    private static final String actionName = xorToString(xorChars(""));
    private static final String actionTooltip = xorToString(xorChars(""));
    private final String domainName;
    private final AccountsTableModel view;
    private final AccountsLoadTask controller;
    
    public ViewAccountsAction(EventContext context, String domainName, AccountsTableModel view) {
        super(context, actionName, actionTooltip);

        Assert.notNull(domainName);
        this.domainName = domainName;
        
        Assert.notNull(view);
        this.view = view;
        
        // One load task per action instance, created against the application frame.
        controller = AccountsLoadTask.create(Registry.getFrame());
    }
    
    public void actionPerformed(ActionEvent e) {
        controller.startLoad(this, domainName);
    }
    
    public void onAccountsLoaded(AccountsLoadTask source, Account[] accounts, Map accountTemplates) {
        // Accounts are set first and the template map second.
        view.setAccounts(accounts);
        view.setQuotas(accountTemplates);
    }
    
    public void onLoadCancelled(AccountsLoadTask source) {}

    // Decoding helpers for the obfuscated string constants.
    private static char[] xorChars(String str) {
        // For a single-character input, that character is XORed with 57 here before xorToString
        // runs.
        char [] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 57;
        }
        return chars;
    }

    private static String xorToString(char [] chars) {
        // Index mod 5 selects the key: index 0 uses 39, so 'A' (65) becomes 65^39 = 102, 'f'. The
        // result is interned.
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ (
                    i % 5 == 0 ? 39 :
                    i % 5 == 1 ? 17 :
                    i % 5 == 2 ? 46 :
                    i % 5 == 3 ? 29 : 57
            ));
        }
        return new String(chars).intern();
    }
}
