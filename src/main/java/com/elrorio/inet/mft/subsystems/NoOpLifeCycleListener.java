package com.elrorio.inet.mft.subsystems;

import org.eclipse.jetty.util.component.LifeCycle;

class NoOpLifeCycleListener implements LifeCycle.Listener {
    final EmbeddedWebService owner;

    NoOpLifeCycleListener(EmbeddedWebService owner) {
        this.owner = owner;
    }

    public void lifeCycleStarting(LifeCycle event) { // Intentionally left empty.
    }

    public void lifeCycleStarted(LifeCycle event) { // Intentionally left empty.
    }

    public void lifeCycleFailure(LifeCycle event, Throwable cause) { // Intentionally left empty.
    }

    public void lifeCycleStopping(LifeCycle event) { // Intentionally left empty.
    }

    public void lifeCycleStopped(LifeCycle event) { // Intentionally left empty.
    }
}
