package com.elrorio.inet;

public abstract class TargetEvent extends ContextEvent {

    protected TargetEvent(ConnectionContext2 target){
        super(target);

    }

    @Override
    public ConnectionContext2 getContext(){
        return (ConnectionContext2)super.getContext();
    }

    public ConnectionContext2 getTarget(){
        return (ConnectionContext2)getContext();
    }


    public void dispatch(){
        iterateHandlers();
    }

    public void raise(){
        dispatch();
    }
}
