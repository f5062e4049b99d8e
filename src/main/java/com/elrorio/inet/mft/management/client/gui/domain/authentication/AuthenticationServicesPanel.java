/*
 * Builds the Swing panel where a domain's authentication service is chosen and edited. The
 * constructor looks up the domain's current authentication service, gathers the editors that
 * answer a ClassRequestEvent for AuthenticationServiceDescriptor, sorts them, and shows them in a
 * ServiceSelectionPanel with buttons for TestServiceAction and RefreshAction below it. Two
 * descriptors are kept apart: selectedService is the committed one, while the table holds the one
 * being edited. The actions move values between them through selectCurrent and reload.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication;

import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.client.gui.common.ServiceSelectionPanel;
import com.elrorio.inet.mft.management.client.gui.requests.ClassRequestEvent;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.ntlm.NtlmServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.pam.PamAuthenticationServiceDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class AuthenticationServicesPanel extends JPanel {

    private final String domainName;
    /**
     * Committed service, set from the domain at construction and replaced only by selectCurrent;
     * reload pushes it back into the table. It is null when the domain has none of the searched
     * descriptor types.
     */
    private ServiceDescriptor selectedService;

    private final ServiceSelectionPanel table;

  

    private final javax.swing.Action testAction;
    private final javax.swing.Action refreshAction;

    public AuthenticationServicesPanel(EventContext context, DomainDescriptor domain) {
        super();
        // The counter is read before anything else is built, so the flip at the end depends on its
        // value at entry, not on changes made later.
        int currentCounter = counter;

        domainName = domain.getName();
        selectedService = findAuthenticationService(domain);

        // The editors are the handlers that answered the class request for this domain; after
        // sorting, any AccountAuthenticationPanel editor sits after the others.
        ServiceDescriptorEditor[] editors = new ClassRequestEvent(context, domain.getName(), AuthenticationServiceDescriptor.class).dispatch().getHandlers();
        Arrays.sort(editors, new ServiceOrderComparator(this));

        table = new ServiceSelectionPanel(strings[5], new StringResource(context, titleKey).toString(), new StringResource(context, descriptionKey).toString(), editors, true);

        // Both actions keep a reference to this panel and must exist before layoutComponents,
        // because createButtonPanel wraps them in buttons.
        testAction = new TestServiceAction(context, this);
        refreshAction = new RefreshAction(context, this);

        layoutComponents();

        // The committed service is loaded only after the table has been placed; a null
        // selectedService is passed through as is.
        table.setDescriptor(selectedService);
        
        // toggles the shared event flag once the counter has been set
        if (currentCounter != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    public String getDomainName() {
        return domainName;
    }

    public ServiceDescriptor getSelectedService() {
        return selectedService;
    }

    /**
     * Returns the table's edited descriptor only while the table reports it correct, otherwise
     * null, which TestServiceAction treats as nothing to apply.
     */
    public ServiceDescriptor getCurrentService() {
        return table.isCorrect() ? table.getDescriptor() : null;
    }

    /**
     * Commits the edited descriptor as the selected one; TestServiceAction.onCompleted calls this
     * after an update finishes.
     */
    public void selectCurrent() {
        selectedService = table.getDescriptor();
    }

    /**
     * Discards edits by putting the committed descriptor back into the table; RefreshAction runs
     * this.
     */
    public void reload() {
        table.setDescriptor(selectedService);
    }

    private void layoutComponents() {
        applyTableBorder();

        buildLayout();
    }

    private void applyTableBorder() {
        table.setBorder(UITools.createDataBorder());
    }

    /**
     * BorderLayout with no gaps; the table and the button panel take the two positions named by
     * strings[1] and strings[0].
     */
    private void buildLayout() {
        setLayout(new BorderLayout(0, 0));
        add(table, strings[1]);
        add(createButtonPanel(), strings[0]);
    }

    /**
     * Both buttons get equal width; MigLayout takes strings[2] as layout and strings[4] as column
     * constraints with empty row constraints, and the test button gets strings[3] as its cell
     * constraint.
     */
    private JComponent createButtonPanel() {
        JButton testButton = new JButton(testAction);
        JButton refreshButton = new JButton(refreshAction);

        UITools.makeSameWidth(testButton, refreshButton);

        JPanel panel = new JPanel(new MigLayout(strings[2], strings[4], ""));
        panel.add(testButton, strings[3]);
        panel.add(refreshButton);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    /**
     * Searches the domain for any of eight authentication descriptor types and keeps the first one
     * returned, or null when there is none.
     */
    private ServiceDescriptor findAuthenticationService(DomainDescriptor domain) {
        ServiceDescriptor[] result = domain.findServiceDescriptors(AccountAuthenticationServiceDescriptor.class, DBAuthenticationServiceDescriptor.class, DBAccessAuthenticationServiceDescriptor.class, LDAPAuthenticationServiceDescriptor.class, LDAPAccessAuthenticationServiceDescriptor.class, CustomAuthenticationServiceDescriptor.class, NtlmServiceDescriptor.class, PamAuthenticationServiceDescriptor.class);
        return result.length > 0 ? result[0] : null;
    }

    private static final String titleKey = decode(toXorChars(""));
    private static final String descriptionKey = decode(toXorChars(""));

    private static final String[] strings;
    
    static {
        // Six entries: index 5 is the table's first argument, 0 and 1 place components in the
        // border layout, and 2 to 4 are MigLayout constraints.
        String[] ss = new String[6];
        ss[0] = decode(toXorChars(""));
        ss[1] = decode(toXorChars(""));
        ss[2] = decode(toXorChars(""));
        ss[3] = decode(toXorChars(""));
        ss[4] = decode(toXorChars(""));
        ss[5] = decode(toXorChars(""));
        
        strings = ss;
    }
    
    /**
     * Shared with PhoneFactorAuthenticationPanel, which raises it after building this panel
     * whenever AbstractEvent.flipped is set; it starts at zero.
     */
    public static int counter;
    
    /**
     * Turns the input into a char array for decode; an input shorter than two chars first has its
     * first char XOR-ed with 126, the value decode uses at positions where the index modulo 5 is
     * 4.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 126;
        }
        return chars;
    }

    /**
     * Builds a string by XOR-ing each char in place with one of five fixed values picked by its
     * index modulo 5, so indexes 0, 5 and 10 share one value and 4 and 9 share another; the array
     * is overwritten and the interned result is returned.
     */
    private static String decode(char[] ca) {
        for (int i = 0, c = ca.length; i < c; i++) {
            switch (i % 5) {
                case 0:
                    ca[i] ^= 9;
                    break;
                case 1:
                    ca[i] ^= 72;
                    break;
                case 2:
                    ca[i] ^= 95;
                    break;
                case 3:
                    ca[i] ^= 90;
                    break;
                default:
                    ca[i] ^= 126;
                    break;
            }
        }
        return new String(ca).intern();
    }
}
