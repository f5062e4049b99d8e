/*
 * Event that asks handlers for editors for a named class type. The constructor requires a non-null
 * name and type. Handlers add ServiceDescriptorEditors through addHandler, and getHandlers returns
 * them. dispatch runs AbstractEvent.iterateHandlers, which calls accept for each handler and casts
 * it to PanelClassRequestHandler, and then returns this so callers can chain getHandlers. The
 * constructor may also toggle the static enabled flag.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class ClassRequestEvent extends AbstractEvent {


    private final String name;
    private final Class type;
    private final List   handlers;
    
    /**
     * Static, so it is shared by every instance and by any code that reads it.
     */
    public static boolean enabled;

    public ClassRequestEvent(EventContext eventContext, String name, Class type) {
        super(eventContext);

        // Captured before the null checks, so any toggle is relative to the value on entry.
        boolean lclFlip = enabled;        
        
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(type);
        this.type = type; 
        this.handlers = new ArrayList();
        
        // While AbstractEvent.flipped is set, each successful construction inverts enabled.
        if (AbstractEvent.flipped) {            
            enabled = !lclFlip;            
        }
    }


    public String getName() {
        return name;
    }


    public Class getType() {
        return type;
    }


    public ServiceDescriptorEditor[] getHandlers() {
        // Returns a new array in the order the editors were added.
        return (ServiceDescriptorEditor[]) handlers.toArray(new ServiceDescriptorEditor[handlers.size()]);
    }


    public void addHandler(ServiceDescriptorEditor handler) {
        Assert.notNull(handler);
        handlers.add(handler);
    }
    

    /**
     * No handled check follows, so a dispatch with no responses still returns normally.
     */
    public ClassRequestEvent dispatch() {
        iterateHandlers();
        return this;
    }


    /**
     * Every registered handler must implement PanelClassRequestHandler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((PanelClassRequestHandler)eventHandler).onPanelClassRequest(this);
    }
}
