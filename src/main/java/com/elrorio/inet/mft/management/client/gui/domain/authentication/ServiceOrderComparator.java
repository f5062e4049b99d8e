/*
 * Orders authentication editors so that AccountAuthenticationPanel instances, including
 * subclasses, move behind the other editors.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication;

import com.elrorio.inet.mft.management.client.gui.domain.authentication.panels.AccountAuthenticationPanel;

import java.util.Comparator;

class ServiceOrderComparator implements Comparator
{
    final AuthenticationServicesPanel panel;

    ServiceOrderComparator(AuthenticationServicesPanel authenticationservicespanel)
    {
        super();
        panel = authenticationservicespanel;
    }

    /**
     * A positive result when left is an account panel pushes it later; other pairs compare as
     * equal, and because Arrays.sort on objects is stable they keep the order in which the
     * handlers were returned.
     */
    public int compare(Object left, Object right) {
        if (AccountAuthenticationPanel.class.isAssignableFrom(left.getClass())) {
            return 1;
        } else if (AccountAuthenticationPanel.class.isAssignableFrom(right.getClass())) {
            return -1;
        } else {
            return 0;
        }
    }

}
