/*
 * Wires the start-domains menu action to a StartAllDomainsTask. create builds a BusyDialog and an
 * ErrorReporter on the given parent, wraps them in the task, and wraps the task in a presenter.
 * Each menu click calls handleAction, which runs the task with this presenter as its listener. The
 * completed and cancelled callbacks do nothing.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.startdomains;

import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.gui.MenuActionHandler;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.operation.StartAllDomainsTask;
import com.elrorio.inet.mft.subsystems.gui.operation.ThirdOperationListener;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.background.swing.BusyDialog;

import java.awt.Component;

public class StartDomainsPresenter implements MenuActionHandler, ThirdOperationListener {
   private final StartAllDomainsTask operation;
   
   public static StartDomainsPresenter create(Component parent) {
      // The menu item's static state is read before any objects are built; if it is nonzero, the
      // shared AbstractEvent.flag is inverted once the presenter exists.
      int state = StartDomainsMenuItem.state;
      BusyDialog busyView = new BusyDialog(parent);
      ErrorReporter errorHandler = new ErrorReporter(parent);
      StartAllDomainsTask operation = new StartAllDomainsTask(busyView, errorHandler);
      StartDomainsPresenter presenter = new StartDomainsPresenter(operation);
      if (state != 0) {
         AbstractEvent.flag = !AbstractEvent.flag;
      }
      return presenter;
   }
   
   /**
    * A null task is rejected through Assert.notNull. The task is kept for the presenter's lifetime
    * and reused on every action.
    */
   public StartDomainsPresenter(StartAllDomainsTask operation) {
      Assert.notNull(operation);
      this.operation = operation;
   }
   
   /**
    * The menu entry argument is ignored. Each call passes this presenter to execute, so both
    * outcomes come back to the empty methods below.
    */
   public void handleAction(MenuEntry menuEntry) {
      operation.execute(this);
   }
   
   /**
    * Neither outcome triggers any follow-up work in the presenter.
    */
   public void completed(StartAllDomainsTask operation) {}
   
   public void cancelled(StartAllDomainsTask operation) {}
}
