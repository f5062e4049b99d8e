package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.inet.mft.TriggerState;
import com.elrorio.util.Assert;

/**
 * Loads a domain's recent trigger runs into the {@link RecentTriggersPanel} and kills the one the user picks.
 */
public class RecentTriggersController
        implements RecentTriggersPanel.Listener, ReloadTriggerStatesOperation.Listener, KillTriggerOperation.Listener {

    private final String domainName;
    private final ReloadTriggerStatesOperation reloadOperation;
    private final KillTriggerOperation killOperation;
    private RecentTriggersPanel panel;

    public RecentTriggersController(String domainName, ReloadTriggerStatesOperation reloadOperation,
                                    KillTriggerOperation killOperation) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(reloadOperation);
        this.reloadOperation = reloadOperation;
        Assert.notNull(killOperation);
        this.killOperation = killOperation;
    }

    public void onReload(RecentTriggersPanel panel) {
        this.panel = panel;
        reloadOperation.start(this, domainName);
    }

    public void onKill(RecentTriggersPanel panel, long id) {
        this.panel = panel;
        killOperation.start(this, domainName, id);
    }

    public void onCompleted(ReloadTriggerStatesOperation operation, TriggerState[] states) {
        panel.setStates(states);
    }

    public void onBroken(ReloadTriggerStatesOperation operation) {
    }

    public void onCompleted(KillTriggerOperation operation) {
        reloadOperation.start(this, domainName);
    }

    public void onBroken(KillTriggerOperation operation) {
    }
}
