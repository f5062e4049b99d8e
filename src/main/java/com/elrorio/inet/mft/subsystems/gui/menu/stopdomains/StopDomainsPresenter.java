/*
 * Connects the stop-domains menu action to a StopAllDomainsTask. create puts a BusyDialog and an
 * ErrorReporter on the parent into the task and wraps the task in a presenter. Every menu click
 * runs that same task with this presenter as its StopAllDomainsCallback, and both callback methods
 * are left empty.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.stopdomains;

import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.gui.MenuActionHandler;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.operation.StopAllDomainsCallback;
import com.elrorio.inet.mft.subsystems.gui.operation.StopAllDomainsTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.background.swing.BusyDialog;

import java.awt.Component;

public class StopDomainsPresenter implements MenuActionHandler, StopAllDomainsCallback {
   private final StopAllDomainsTask operation;

   public static StopDomainsPresenter create(Component parent) {
      // The static flag is read first; if it is true, AbstractEvent.flag is flipped after the
      // presenter is built.
      boolean state = StopDomainsMenuItem.state;
      BusyDialog busyDialog = new BusyDialog(parent);
      ErrorReporter errorReporter = new ErrorReporter(parent);
      StopAllDomainsTask stopDomainsOperation = new StopAllDomainsTask(busyDialog, errorReporter);
      StopDomainsPresenter presenter = new StopDomainsPresenter(stopDomainsOperation);
      if (state) {
         AbstractEvent.flag = !AbstractEvent.flag;
      }
      return presenter;
   }

   /**
    * Assert.notNull rejects a missing task. The final field keeps one task for every later action.
    */
   public StopDomainsPresenter(StopAllDomainsTask operation) {
      Assert.notNull(operation);
      this.operation = operation;
   }

   /**
    * The entry argument is unused. The presenter passes itself so that the task's start and end
    * notifications land in onStart and onEnd.
    */
   public void handleAction(MenuEntry entry) {
      operation.execute(this);
   }

   /**
    * Nothing happens here when the task starts or ends.
    */
   public void onStart(StopAllDomainsTask operation) {}

   public void onEnd(StopAllDomainsTask operation) {}
}
