/*
 * Adds a domain's accounts section to the tree. On construction it builds one templates model from
 * the domain's account template service descriptor and passes that same model to a templates tab
 * and an accounts tab. Both tabs are added to the inherited tabs container. The popup menu reuses
 * the tabs' own view and create actions, so a menu item and the matching tab control run the same
 * action object. destroy unbinds the accounts tab from the event context before the inherited
 * teardown runs.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.management.client.gui.common.NamedItem;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public final class AccountsDomainNode extends NamedItem {
    
    /**
     * Loaded once for the class from a class-relative resource and shared by every instance;
     * getIcon returns it.
     */
    private static final Icon icon = new ImageIcon(AccountsDomainNode.class.getResource(
            xorToString(xorChars(""))), "");

    /**
     * Label returned by toString, which getText also uses, so both show the same text.
     */
    private static final String strings = xorToString(xorChars(""));
    
    private final TemplateListPanel templatesTab;
    private final AccountsTablePanel usersTab;

    public AccountsDomainNode(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());
        
        // Both panels receive this one model instance, so they both work on the same template
        // list.
        TemplatesTableModel templates = loadTemplates(descriptor);
        
        templatesTab = new TemplateListPanel(context, descriptor.getName(), templates);
        usersTab = new AccountsTablePanel(context, descriptor.getName(), templates);
        
        // Each tab title comes from its panel's toString.
        tabs.addTab(templatesTab.toString(), templatesTab);
        tabs.addTab(usersTab.toString(), usersTab);
    }
    
    /**
     * Builds a new menu on each call and shows it at x, y in the component's coordinates. The
     * first item wraps the accounts tab's view action, and the item after the separator wraps the
     * templates tab's create action.
     */
    public void showMenu(Component component, int x, int y) {
        JPopupMenu popupMenu = new JPopupMenu();
        
        JMenuItem viewAccounts = new JMenuItem(usersTab.getViewAction());
        // deriveFont(Font.PLAIN) keeps the item's font size but drops any bold or italic style.
        viewAccounts.setFont(viewAccounts.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(viewAccounts);

        popupMenu.addSeparator();
        
        JMenuItem newAccount = new JMenuItem(templatesTab.getCreateAction());
        newAccount.setFont(newAccount.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(newAccount);

        popupMenu.show(component, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String toString() {
        return strings;
    }
    
    /**
     * The accounts tab is unbound first, while the inherited state is still intact, and
     * super.destroy runs last.
     */
    public void destroy() {
        usersTab.unbindContext();
        super.destroy();
    }
    
    private TemplatesTableModel loadTemplates(DomainDescriptor domain) {
        // Uses the context field inherited from NamedItem.
        TemplatesTableModel templates = new TemplatesTableModel(context);
        AccountTemplateServiceDescriptor descriptor =
            (AccountTemplateServiceDescriptor) domain.findServiceDescriptor(AccountTemplateServiceDescriptor.class);
        // If the domain has no template service descriptor, a new default descriptor is used, so
        // setTemplates always gets its list from some descriptor.
        if (descriptor == null) {
            descriptor = new AccountTemplateServiceDescriptor();
        }
        templates.setTemplates(descriptor.getTemplates());
        return templates;
    }

    // Decoding helpers for the obfuscated string constants.
    private static char[] xorChars(String str) {
        // For a single-character input, that character is XORed with 115 here before xorToString
        // applies its own key.
        char [] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 115;
        }
        return chars;
    }

    private static String xorToString(char [] chars) {
        // Index mod 5 picks the key: indexes 0, 5, 10 use 3, and index 1 uses 57. For example, 'A'
        // (65) at index 0 gives 65^3 = 66, 'B'. The result is interned, so equal results share one
        // String instance.
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ (
                    i % 5 == 0 ? 3 :
                    i % 5 == 1 ? 57 :
                    i % 5 == 2 ? 93 :
                    i % 5 == 3 ? 39 : 115
            ));
        }
        return new String(chars).intern();
    }
}
