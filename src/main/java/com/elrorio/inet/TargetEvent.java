package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;

public abstract class TargetEvent extends AbstractEvent {

    protected TargetEvent(ConnectionContext2 target){
        super(target);

    }

    public ConnectionContext2 getTarget(){
        return (ConnectionContext2)getContext();
    }


    public void dispatch(){
        iterateHandlers();
    }
}
