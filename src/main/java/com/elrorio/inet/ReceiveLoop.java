/*
 * Runnable that gives a MessageDispatcher's receive loop to the thread it runs on.
 */
package com.elrorio.inet;

/**
 * Packet reader workflow.
 */
class ReceiveLoop implements Runnable {

    final MessageDispatcher owner;

    ReceiveLoop(MessageDispatcher owner) {
        this.owner = owner;
    }

    public void run() {
        owner.runLoop();
    }

}
