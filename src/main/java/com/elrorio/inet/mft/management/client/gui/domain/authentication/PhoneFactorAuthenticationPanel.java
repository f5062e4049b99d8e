/*
 * Puts a domain's authentication setup into one named item with two tabs: an
 * AuthenticationServicesPanel for choosing the authentication service and a
 * PhoneAuthenticationPanel for the phone-based service. The phone panel receives the first
 * PFServiceDescriptor found in the domain, or null, along with subviews gathered by dispatching a
 * PhoneAuthenticationRequest. The constructor shares the static counter with
 * AuthenticationServicesPanel and reads AbstractEvent.flipped after that panel is built.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication;

import com.elrorio.inet.mft.PhoneAuthenticationRequest;
import com.elrorio.inet.mft.PhoneAuthenticationSubview;
import com.elrorio.inet.mft.management.client.gui.common.NamedItem;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.phone.gui.PhoneAuthenticationPanel;
import com.elrorio.inet.mft.subsystems.authentication.phone.gui.PhoneAuthenticationResources;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.PFServiceDescriptor;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class PhoneFactorAuthenticationPanel extends NamedItem {

    /**
     * Loaded once at class initialization from a resource next to this class; getIcon returns this
     * same instance for every item.
     */
    private static final Icon icon = new ImageIcon(PhoneFactorAuthenticationPanel.class.getResource(decodeString(xorChars(""))), "");

    private final AuthenticationServicesPanel servicesPanel;
    private final PhoneAuthenticationPanel phonePanel;

    public PhoneFactorAuthenticationPanel(EventContext context, DomainDescriptor domainDescriptor) {
        super(context, domainDescriptor.getName());
        // Captured before AuthenticationServicesPanel is built, so that constructor sees the
        // counter as it was at entry and may flip AbstractEvent.flipped before the check below.
        // Example: with a counter of 1 the services panel flips the flag, and if the flag becomes
        // true the counter is set to 2.
        int currentCounter = AuthenticationServicesPanel.counter;

        servicesPanel = new AuthenticationServicesPanel(context, domainDescriptor);
        phonePanel = createPhonePanel(context, domainDescriptor);

        addTabs();
        
        // advances the shared counter while the event flag is set
        if (AbstractEvent.flipped) {
            currentCounter++;
            AuthenticationServicesPanel.counter = currentCounter;
        }
    }

    private PhoneAuthenticationPanel createPhonePanel(EventContext context, DomainDescriptor domainDescriptor) {
        ServiceDescriptor service = findPhoneService(domainDescriptor);
        // The subviews come from whatever handlers answer the request dispatched in this context.
        PhoneAuthenticationSubview[] subviews = new PhoneAuthenticationRequest(context).dispatch().getSubviews();
        return new PhoneAuthenticationPanel(new PhoneAuthenticationResources(context, domainDescriptor.getName()), service, subviews);
    }

    @Override
    public void showMenu(Component component, int x, int y) {
        // Shows an empty popup menu, so this item offers no menu entries.
        new JPopupMenu().show(component, x, y);
    }

    @Override
    public String getText() {
        // The text and the first tab title share strings[0], so the item's label matches its first
        // tab.
        return toString();
    }

    @Override
    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return strings[0];
    }

    /**
     * Tab order is fixed: the services panel comes first under the same title that toString
     * returns, then the phone panel.
     */
    private void addTabs() {
        tabs.addTab(strings[0], servicesPanel);
        tabs.addTab(strings[1], phonePanel);
    }

    private ServiceDescriptor findPhoneService(DomainDescriptor domainDescriptor) {
        ServiceDescriptor[] result = domainDescriptor.findServiceDescriptors(CollectionTools.array(PFServiceDescriptor.class));
        return result.length > 0 ? result[0] : null;
    }

    private static final String[] strings = {
            PhoneFactorAuthenticationPanel.decodeString(PhoneFactorAuthenticationPanel.xorChars("")), PhoneFactorAuthenticationPanel.decodeString(PhoneFactorAuthenticationPanel.xorChars(""))
    };

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 63;
        }
        return chars;
    }

    /**
     * Uses the same position-based XOR as AuthenticationServicesPanel.decode, with this class's
     * own five values, and returns the interned result.
     */
    private static String decodeString(char[] ca) {
        for (int i = 0, c = ca.length; i < c; i++) {
            switch (i % 5) {
                case 0:
                    ca[i] ^= 97;
                    break;
                case 1:
                    ca[i] ^= 94;
                    break;
                case 2:
                    ca[i] ^= 66;
                    break;
                case 3:
                    ca[i] ^= 55;
                    break;
                default:
                    ca[i] ^= 63;
                    break;
            }
        }
        return new String(ca).intern();
    }
}
