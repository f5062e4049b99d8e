package com.elrorio.inet;

public interface MessageListener extends Tagged {

    void onMessage(ControlMessage message);
}
