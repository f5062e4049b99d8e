/*
 * Connects the main window to the frame controller and the server heartbeat. register shows the
 * window with this object as its close handler. A close is forwarded to the frame controller, and
 * each heartbeat's statistics go to the window.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.inet.mft.ServerStatistics;
import com.elrorio.inet.mft.subsystems.management.service.HeartBeat;
import com.elrorio.util.Assert;

public class ApplicationController implements CloseHandler, HeartBeat.Listener {

    private final MainWindow monitor;
    private final FrameController view;

    public ApplicationController(MainWindow monitor, FrameController view) {
        Assert.notNull(monitor);
        this.monitor = monitor;
        Assert.notNull(view);
        this.view = view;
    }

    public void register() {
        monitor.show(this);
    }

    public void handleClose(MainWindow monitor) {
        view.onWindowClose();
    }

    public void onHeartBeat(HeartBeat heartbeat, ServerStatistics statistics) {
        monitor.updateStatistics(statistics);
    }

    public void onError(HeartBeat heartBeat, Exception e) {
        // nothing to do here now
    }
}
