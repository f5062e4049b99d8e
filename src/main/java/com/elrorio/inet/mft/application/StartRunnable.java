package com.elrorio.inet.mft.application;

/**
 * Runs on the event thread once the main window is up: connects to the manager
 * chosen for start-up.
 */
class StartRunnable implements Runnable {
    private final GuiClientApplication application;

    StartRunnable(GuiClientApplication application) {
        this.application = application;
    }

    public void run() {
        // Reads the controller field when it runs, so the field must be set before this is queued.
        application.startupConnectController.connect();
    }
}
