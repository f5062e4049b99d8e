package com.elrorio.inet.mft.application;

/**
 * Disposes the server's services when the virtual machine shuts down.
 */
class ShutdownHook extends Thread {
    private final ServerApplication application;

    ShutdownHook(ServerApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        // Runs on this hook thread while the VM shuts down, alongside any other hooks, in no set
        // order.
        application.dispose();
    }
}
