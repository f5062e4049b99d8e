/*
 * Switches the logging GUI to a new domain. applyDescriptor flushes the buffered writer and then
 * hands the descriptor to the search presenter, the registry dispatcher, the syslog settings
 * presenter and the config presenter, in that fixed order. applyFilter only appends the given text
 * to the writer. The constructor rejects a null for any of its five collaborators.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;

public class LogDomainManager {
	
    private final BufferedLogWriter toolbar;
    private final LogSearchPresenter nameBinder;
    private final DomainRegistrationDispatcher registrySetter;
    private final SyslogSettingsPresenter viewBinder;
    private final LogConfigPresenter descriptorSaver;

    public LogDomainManager(BufferedLogWriter toolbar, LogSearchPresenter nameBinder,
                            DomainRegistrationDispatcher registrySetter, SyslogSettingsPresenter viewBinder,
                            LogConfigPresenter descriptorSaver) {
        Assert.notNull(toolbar);
        this.toolbar = toolbar;
        Assert.notNull(nameBinder);
        this.nameBinder = nameBinder;
        Assert.notNull(registrySetter);
        this.registrySetter = registrySetter;
        Assert.notNull(viewBinder);
        this.viewBinder = viewBinder;
        Assert.notNull(descriptorSaver);
        this.descriptorSaver = descriptorSaver;
    }
    
    public void applyDescriptor(DomainDescriptor d) {
    	// The flush runs before any collaborator gets the new descriptor, so anything buffered is
    	// written while the previous domain is still loaded.
    	toolbar.flush();
        nameBinder.setSearchName(d.getName());
        // Registration comes before loadDomain and loadDescriptor, so the Registry entry exists
        // and the listener callbacks have run by the time those presenters load.
        registrySetter.register(d);
        viewBinder.loadDomain(d);
        descriptorSaver.loadDescriptor(d);
    }
    
    public void applyFilter(String filter) {
    	toolbar.append(filter);
    }
    
}
