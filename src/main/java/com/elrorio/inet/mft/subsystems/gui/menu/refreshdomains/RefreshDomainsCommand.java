/*
 * Handles the refresh-domains menu entry by firing one ShowStatisticsAction for each domain the
 * domain manager lists at that moment, in list order.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.refreshdomains;

import com.elrorio.inet.mft.management.client.common.DomainEntry;
import com.elrorio.inet.mft.management.client.common.DomainManager;
import com.elrorio.inet.mft.management.client.gui.domain.ShowStatisticsAction;
import com.elrorio.inet.mft.subsystems.gui.MenuActionHandler;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class RefreshDomainsCommand implements MenuActionHandler {

    private final EventContext context;
    private final DomainManager domainList;

    public RefreshDomainsCommand(EventContext context, DomainManager domainManager) {
        // Both arguments are checked for null up front, so handleAction uses them without further
        // checks.
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(domainManager);
        domainList = domainManager;
    }

    public void handleAction(MenuEntry action) {
        // An empty domain list makes the action do nothing.
        for (DomainEntry domainEntry : domainList.getDomainNodes()) {
            ShowStatisticsAction showStatistics = new ShowStatisticsAction(context, domainEntry.getName());
            // Fired directly with a null event, using only the context and domain name given to
            // its constructor.
            showStatistics.actionPerformed(null);
        }
    }
}
